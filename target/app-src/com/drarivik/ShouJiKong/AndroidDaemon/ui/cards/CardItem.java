package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

/**
 * Plain holder that getCardItem rebuilds on every bind. Ints default to -1 and strings to null
 * until set.
 */
public class CardItem {
    /**
     * Used as the button's view id and compared with LOGO_ID_THRESHOLD; ids 1 to 5 select bundled
     * logos.
     */
    private int id = -1;
    /**
     * 0 is the button layout. Values must match CardListAdapter.TYPE_BUTTON and TYPE_TEXT.
     */
    private int cardType = -1;              // 1 text
    private int apkId = -1;
    private int logoResId = -1;
    private String showText;                // 标题
    private String btnText;                 // 内容
    private String action;
    private String logoUrl;
    private String logoThumbUrls;
    private String altAction;
    private String extra;
    
    /**
     * Package-private, so only this package creates items.
     */
    CardItem() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }

    public void setApkId(int apkId) {
        this.apkId = apkId;
    }

    public int getApkId() {
        return apkId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
    
    public void setLogoUrl(String logoUrl)
    {
        this.logoUrl = logoUrl;
    }
    
    public String getLogoUrl()
    {
        return logoUrl;
    }
    
    public void setLogoThumbUrls(String logoThumbUrls)
    {
        this.logoThumbUrls = logoThumbUrls;
    }
    
    public String getLogoThumbUrls()
    {
        return logoThumbUrls;
    }
    
    public void setAltAction(String altAction)
    {
        this.altAction = altAction;
    }
    
    public String getAltAction()
    {
        return altAction;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getExtra()
    {
        return extra;
    }
}
