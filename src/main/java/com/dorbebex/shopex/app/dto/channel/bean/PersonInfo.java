package com.dorbebex.shopex.app.dto.channel.bean;

/**
 * One salesman of a channel person list; hasShops is "1" when shops are assigned to him.
 */
public class PersonInfo {
    public Long id;
    /**
     * A string, so test it with "1".equals(hasShops), which also handles null.
     */
    public String hasShops;
    public String name;
    public String mobilePhone;
}
