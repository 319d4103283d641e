/*
 * Holds one club invitation record: club and project ids and names, qualification type, apply
 * content, removal reason, and int flags for agreement, status, initiators, deletion and state.
 * All fields are package-private and reached through paired getters and setters, which store and
 * return values unchanged. There is no constructor, so ints start at 0 and strings at null until
 * set.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class ClubInviteBean{

    /**
     * The flags are ints rather than booleans and are passed through exactly as given.
     */
    int agree_club;
    String apply_content;
    String club_id;
    String club_name;
    String project_name;
    /**
     * qualification_type and project_id are Strings, while qualification_person_id is an int.
     */
    String qualification_type;
    String qualification_type_name;
    String project_id;

    int del_initiator;
    int club_status;
    int invite_initiator;
    int qualification_person_id;

    String remove_reason;
    int if_del;
    int state;

    /**
     * Getters return the raw field, so a string that was never set comes back null.
     */
    public int getAgree_club() {
        return agree_club;
    }

    public String getApply_content() {
        return apply_content;
    }

    public String getClub_id() {
        return club_id;
    }

    public String getClub_name() {
        return club_name;
    }

    public int getClub_status() {
        return club_status;
    }

    public int getDel_initiator() {
        return del_initiator;
    }

    public int getIf_del() {
        return if_del;
    }

    public int getInvite_initiator() {
        return invite_initiator;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public int getQualification_person_id() {
        return qualification_person_id;
    }

    public String getQualification_type() {
        return qualification_type;
    }

    public String getQualification_type_name() {
        return qualification_type_name;
    }

    public String getRemove_reason() {
        return remove_reason;
    }

    public int getState() {
        return state;
    }

    /**
     * Setters assign directly; nothing is checked or converted.
     */
    public void setAgree_club(int agree_club) {
        this.agree_club = agree_club;
    }

    public void setApply_content(String apply_content) {
        this.apply_content = apply_content;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public void setClub_status(int club_status) {
        this.club_status = club_status;
    }

    public void setDel_initiator(int del_initiator) {
        this.del_initiator = del_initiator;
    }

    public void setIf_del(int if_del) {
        this.if_del = if_del;
    }

    public void setInvite_initiator(int invite_initiator) {
        this.invite_initiator = invite_initiator;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setQualification_person_id(int qualification_person_id) {
        this.qualification_person_id = qualification_person_id;
    }

    public void setQualification_type(String qualification_type) {
        this.qualification_type = qualification_type;
    }

    public void setQualification_type_name(String qualification_type_name) {
        this.qualification_type_name = qualification_type_name;
    }

    public void setRemove_reason(String remove_reason) {
        this.remove_reason = remove_reason;
    }

    public void setState(int state) {
        this.state = state;
    }
}
