// Stand-in for Qiyu's ConsultSource: where a customer-service session was opened from.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;
    public ProductDetail productDetail;
    public long faqGroupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
