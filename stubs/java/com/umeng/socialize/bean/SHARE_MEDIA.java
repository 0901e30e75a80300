// Stand-in for the Umeng Share SDK (com.umeng.socialize); not the real SDK.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("微博");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** The name the share panel shows. */
    public String getLabel() {
        return label;
    }
}
