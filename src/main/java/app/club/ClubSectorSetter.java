/*
 * Sends sector display settings (is_show and show_no) to the "Set_club_sector" endpoint on a
 * background thread, with no handler reply. The result is written into each sector's set_fail
 * field as 1 for failure or 0 for success. The constructor chooses the mode: built from a
 * ClubDetailShow, it updates that one sector; built from a ClubDetail, it resends every sector of
 * the club still marked as failed.
 */
package app.club;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetail;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ClubSectorSetter extends Thread {
    String apiName = "Set_club_sector";
    ClubDetail club;
    ClubDetailShow show;

    public ClubSectorSetter(ClubDetail clubDetail) {
        this.club = clubDetail;
    }

    public void run() {
        // The single-sector mode is checked first; the ClubDetail constructor leaves show null, so
        // it falls through to the retry branch.
        if (this.show != null) {
            SecureRequestParams secureRequestParams = new SecureRequestParams();
            // The club id comes from the sector itself here, but from the club in the retry
            // branch.
            secureRequestParams.putString("club_id", this.show.club_id);
            secureRequestParams.putString("sector_id", this.show.id);
            secureRequestParams.putInt("is_show", this.show.is_show);
            secureRequestParams.putInt("show_no", this.show.show_no);
            JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl(this.apiName), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            // set_fail becomes 0 only when a response arrives with an error value of 0; a missing
            // response counts as a failure.
            this.show.set_fail = (response == null || JsonBeanUtil.getIntOrDefault(response, "error", 1) != 0) ? 1 : 0;
        } else {
            if (this.club != null) {
                // retry every sector whose last update failed
                for (ClubDetailShow clubDetailShow : this.club.type_array) {
                    if (clubDetailShow.set_fail == 1) {
                        SecureRequestParams secureRequestParams = new SecureRequestParams();
                        secureRequestParams.putString("club_id", this.club.club_id);
                        secureRequestParams.putString("sector_id", clubDetailShow.id);
                        secureRequestParams.putInt("is_show", clubDetailShow.is_show);
                        secureRequestParams.putInt("show_no", clubDetailShow.show_no);
                        JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl(this.apiName), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
                        // A sector that fails again stays marked with 1 and will be picked up by
                        // the next retry run.
                        clubDetailShow.set_fail = (response == null || JsonBeanUtil.getIntOrDefault(response, "error", 1) != 0) ? 1 : 0;
                    }
                }
            }
        }
    }

    public ClubSectorSetter(ClubDetailShow clubDetailShow) {
        this.show = clubDetailShow;
    }
}
