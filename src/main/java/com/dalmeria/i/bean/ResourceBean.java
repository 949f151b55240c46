/*
 * Plain data holder for promotion texts: a type taking one of four constants, plus app name, top
 * and bottom texts in a plain and a _pm set.
 */
package com.dalmeria.i.bean;

public class ResourceBean {


    public int type;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CC_PROMOTION = 1;
    public static final int TYPE_CC_AND_PM_PROMOTION = 2;
    public static final int TYPE_PM_PROMOTION = 3;


    public String promotionAppName;
    public String topPromotion;
    public String bottomPromotion;


    public String promotionAppName_pm;
    public String topPromotion_pm;
    public String bottomPromotion_pm;

}
