/*
 * Plain holder pairing one image URL with its title, as built by Article.getImageShowList.
 */
package cn.talvizo.silkroad.model;

public class ImageModel {
    public String title;
    public String url;
}
