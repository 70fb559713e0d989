package com.selrovex.frame.data;

/**
 * 通用对象
 */
public class ObjectBean {
}
