package com.mathworks.product;

/**
 * One installed product as a product data access object reports it.
 */
public interface Product {

    Integer getBitNumber();

    String getName();

    String getVersion();

    String getRelease();

    String getDate();
}
