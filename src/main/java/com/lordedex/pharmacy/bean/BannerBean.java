package com.lordedex.pharmacy.bean;

/**
 * A page of the home banner: its image and the link a tap opens.
 */
public class BannerBean {
    private String img;
    private String policy;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }
}
