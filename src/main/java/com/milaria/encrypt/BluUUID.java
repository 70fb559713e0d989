package com.milaria.encrypt;

import java.util.UUID;

/**
 * 随机UUID
 */
public class BluUUID {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

}
