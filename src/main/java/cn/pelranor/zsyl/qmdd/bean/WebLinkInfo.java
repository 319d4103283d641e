/*
 * Holds a shared link's display values and raw type codes. getGf_type and getShare_type do not
 * return the stored gf_type and share_type; they map those codes to other numbers. Whenever
 * type_id is nonzero, both getters use it to bypass that mapping. isClient combines the client
 * field with share_type.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class WebLinkInfo {
    public String title;
    public String imgurl;
    public String info_time;
    public String linkurl;
    public int share_type;
    public String id;
    public String club_id;
    public int gf_type;
    public int type;
    public String content;
    public int from_gfid;
    public String mall_sale;
    public int share_gfid;


    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public String getClub_id() {
        return club_id;
    }

    public String price;
    public int project_id;
    public int type_id;
    public int client;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setInfo_time(String info_time) {
        this.info_time = info_time;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    /**
     * If type_id is nonzero, the stored type is returned unchanged. Otherwise share_type decides
     * the result: 0 returns gf_type as is, 2 remaps gf_type, and any other value returns 0.
     */
    public int getGf_type() {
        if (type_id != 0) {
            return type;
        } else {
            if (share_type == 0) {
                return gf_type;
            }
            // With share_type 2, gf_type 0 maps to 2 and gf_type 6 maps to 1; every other gf_type,
            // including 3, maps to 0. For example, gf_type 6 gives 1.
            if (share_type == 2) {
                if (gf_type == 0) {
                    return 2;
                } else if (gf_type == 6) {
                    return 1;
                } else if (gf_type == 3) {
                    return 0;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getInfo_time() {
        return info_time;
    }

    public String getLinkurl() {
        return linkurl;
    }


    /**
     * If type_id is nonzero, it is returned directly. Otherwise share_type 0 gives 17, 3 gives 18,
     * 1 and 2 depend on gf_type, and anything else, including 4, gives 0.
     */
    public int getShare_type() {
        if (type_id != 0) {
            return type_id;
        } else {
            if (share_type == 0) {
                return 17;
            }
            // With share_type 1, gf_type 5 gives 8 and any other gf_type gives 7. With share_type
            // 2, gf_type 3 gives 8 and any other gives 1.
            if (share_type == 1) {
                if (gf_type == 5)
                    return 8;
                else
                    return 7;
            }
            if (share_type == 2) {
                if (gf_type == 3) {
                    return 8;
                } else {
                    return 1;
                }

            }

            if (share_type == 3) {
                return 18;
            }

            return 0;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * This is true when client is exactly 1 or share_type is 4, even though getShare_type maps
     * share_type 4 to 0.
     */
    public boolean isClient() {
        return client == 1 || share_type == 4;
    }

    public int getProject_id() {
        return project_id;
    }

}
