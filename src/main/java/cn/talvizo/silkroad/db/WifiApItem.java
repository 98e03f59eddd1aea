/*
 * Plain holder for one hotspot row with four text fields, which WifiApItemDao binds and reads in
 * the order hotSpotId, name, pwd, cipher.
 */
package cn.talvizo.silkroad.db;

/** A hotspot from the server (greenDAO entity of WifiApItemDao), keyed by its hotSpotId. */
public class WifiApItem {

    private String hotSpotId;
    private String name;
    private String pwd;
    private String cipher;

    /**
     * Arguments follow column order; WifiApItemDao.readEntity passes the cursor's values straight
     * in, with null for NULL columns.
     */
    public WifiApItem(String hotSpotId, String name, String pwd, String cipher) {
        this.hotSpotId = hotSpotId;
        this.name = name;
        this.pwd = pwd;
        this.cipher = cipher;
    }

    public String getHotSpotId() {
        return hotSpotId;
    }

    public void setHotSpotId(String hotSpotId) {
        this.hotSpotId = hotSpotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
}
