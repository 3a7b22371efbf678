package com.mathworks.product.dao.config;

/**
 * Where a product data access object reads its products from.
 */
public interface DaoConfig {
}
