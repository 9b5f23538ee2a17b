/*
 * Holds a member's eight profile picture URLs, four slots each in a big and a small size, and
 * exposes them only through getters; with no setters or constructor, the fields are filled by
 * reflection-based parsing such as Gson, as the viewer test does.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * The member's profile images, each as a big (_b) and small (_s) picture.
 */
public class UserDetail implements java.io.Serializable {

    /**
     * Field names match the JSON keys exactly, so Gson maps them without annotations; any key
     * absent from the input leaves its field null.
     */
    private String profile_img_url_first_b;
    private String profile_img_url_second_b;
    private String profile_img_url_third_b;
    private String profile_img_url_fourth_b;
    private String profile_img_url_first_s;
    private String profile_img_url_second_s;
    private String profile_img_url_third_s;
    private String profile_img_url_fourth_s;

    /**
     * Each getter returns its field as stored, so a slot the JSON did not supply comes back as
     * null.
     */
    public String getProfile_img_url_first_b() {
        return profile_img_url_first_b;
    }

    public String getProfile_img_url_second_b() {
        return profile_img_url_second_b;
    }

    public String getProfile_img_url_third_b() {
        return profile_img_url_third_b;
    }

    public String getProfile_img_url_fourth_b() {
        return profile_img_url_fourth_b;
    }

    public String getProfile_img_url_first_s() {
        return profile_img_url_first_s;
    }

    public String getProfile_img_url_second_s() {
        return profile_img_url_second_s;
    }

    public String getProfile_img_url_third_s() {
        return profile_img_url_third_s;
    }

    public String getProfile_img_url_fourth_s() {
        return profile_img_url_fourth_s;
    }
}
