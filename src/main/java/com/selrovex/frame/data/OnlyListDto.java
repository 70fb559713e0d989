/*
 * Gson target for a response that holds a single list of key-value maps.
 */
package com.selrovex.frame.data;

import java.util.List;
import java.util.Map;

/**
 * 只有list的返回：{"list":[{...}]}
 */
public class OnlyListDto {
    private List<Map<String, Object>> list;
}
