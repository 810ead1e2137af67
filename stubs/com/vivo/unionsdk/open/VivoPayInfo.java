package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's order to pay (stubs/, see VivoUnionSDK). price is in fen.
 */
public class VivoPayInfo {
    public final String productName;
    public final String productDes;
    public final String price;
    public final String vivoSignature;
    public final String appId;
    public final String transNo;
    public final String uid;

    public VivoPayInfo(String productName, String productDes, String price, String vivoSignature, String appId,
            String transNo, String uid) {
        this.productName = productName;
        this.productDes = productDes;
        this.price = price;
        this.vivoSignature = vivoSignature;
        this.appId = appId;
        this.transNo = transNo;
        this.uid = uid;
    }
}
