package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;

import java.util.ArrayList;

/**
 * Carries one section of a club detail page, adding paging and section payloads to FilterInfo.
 * Paging starts at page 1 with 20 per page and a total of 0. Every list field starts null, so
 * readers must check it before use; obj holds an untyped payload and stateBean holds a live state.
 */
public class ClubDetailShow extends FilterInfo {
    public String club_id;
    public int from_gfid;
    public int page = 1;
    public int per_page = 20;
    public int total = 0;
    public int mine_rank = 0;

    public ArrayList<RankVotePraiseBean> vote_type = null;
    public String vote_type_str;
    public ArrayList<RankVotePraiseBean> praise_type = null;
    public String praise_type_str;

    public ArrayList<RTInfoTabInfo> data = null;

    public int game_type = 0;
    public ArrayList<EventTabInfo> edata = null;
    public ArrayList<EventTabInfo.GameBean> edatas = null;

    public ArrayList<AdInfo> adver = null;

    public Object obj;
    public LiveStateBean stateBean;
    public ClubDetailShow(){

    }
}
