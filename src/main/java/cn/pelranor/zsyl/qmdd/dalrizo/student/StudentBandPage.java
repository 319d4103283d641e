package cn.pelranor.zsyl.qmdd.dalrizo.student;

import android.app.Activity;

import app.club2.BandClubListThread;

import cn.pelranor.zsyl.qmdd.dalrizo.member.MemberBandPage;

/**
 * Tab page of the older tabbed bands screen (MyBandActivity, type 1): the clubs the user is bound
 * to as a student, on MineBandStudentActivity's loader and detail screen.
 */
public class StudentBandPage extends MemberBandPage {

    public StudentBandPage(Activity context) {
        super(context);
    }

    @Override
    protected Class<?> detailActivity() {
        return StudentBandClubStateDetailActivity.class;
    }

    @Override
    protected Thread newLoader() {
        return new BandClubListThread(bandInfo, handler, 0);
    }
}
