/*
 * Plain data holder for subscription pricing options. For each of the month, half-year, year and
 * forever plans it carries a price, an original price and a description as strings, plus a
 * selected option index. All fields are public and set directly by callers. Nothing here parses or
 * validates the strings, and toString renders every field into one line.
 */
package com.mivonor.model;

public final class Price {

    /**
     * 月价
     */
    public String monthPrice;
    /**
     * 半年价
     */
    public String halfYearPrice;

    /**
     * 年价
     */
    public String yearPrice;

    /**
     * 终身价
     */
    public String foreverPrice;

    /**
     * 月度选项描述
     */
    public String monthDesc;


    /**
     * 半年度选项描述
     */
    public String halfYearDesc;

    /**
     * 年度选项描述
     */
    public String yearDesc;


    /**
     * 终身选项描述
     */
    public String foreverDesc;


    /**
     * 选项角标
     */
    public int selectedIndex;


    /**
     * 终身原价
     */
    public String foreverOriginal;

    /**
     * 月度原价
     */
    public String monthOriginal;


    /**
     * 半年原价
     */
    public String halfYearOriginal;

    /**
     * 年度原价
     */
    public String yearOriginal;

    public String leaveDesc;


    /**
     * Strings are wrapped in single quotes, while selectedIndex is printed bare; any unset string
     * field shows as null.
     */
    @Override
    public String toString() {
        return "Price{" +
                "monthPrice='" + monthPrice + '\'' +
                ", halfYearPrice='" + halfYearPrice + '\'' +
                ", yearPrice='" + yearPrice + '\'' +
                ", foreverPrice='" + foreverPrice + '\'' +
                ", monthDesc='" + monthDesc + '\'' +
                ", halfYearDesc='" + halfYearDesc + '\'' +
                ", yearDesc='" + yearDesc + '\'' +
                ", foreverDesc='" + foreverDesc + '\'' +
                ", selectedIndex=" + selectedIndex +
                ", foreverOriginal='" + foreverOriginal + '\'' +
                ", monthOriginal='" + monthOriginal + '\'' +
                ", halfYearOriginal='" + halfYearOriginal + '\'' +
                ", yearOriginal='" + yearOriginal + '\'' +
                ", leaveDesc='" + leaveDesc + '\'' +
                '}';
    }
}
