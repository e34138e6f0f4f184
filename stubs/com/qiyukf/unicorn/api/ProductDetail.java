// Stand-in for Qiyu's ProductDetail (the product card of a session): only its type is used.
package com.qiyukf.unicorn.api;

public class ProductDetail {
}
