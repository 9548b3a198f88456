/*
 * Holds the default start address for the web view and a fixed ID string.
 */
package co.telnofen.bxsdkdemo;

public class Contants {

    public static final String url = "https://h5.shopfront.example/purchase/index.html";

    public static final String ID = "98583633";

}
