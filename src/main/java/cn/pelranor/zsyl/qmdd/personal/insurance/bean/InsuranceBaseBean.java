/*
 * Holds one insurance record as a plain data carrier, with a getter and setter for each field. It
 * does no validation, conversion or copying. The fields are package-private, so code in the same
 * package can also read and write them directly.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance.bean;

public class InsuranceBaseBean {
    /**
     * gf_id and submit_gfid are ints and stay 0 until they are set.
     */
    int gf_id;
    String gf_name;
    int submit_gfid;
    String insurance_id;
    String insurance_name;
    /**
     * The start and end dates are kept as raw strings. Nothing here parses them or checks that the
     * start comes before the end.
     */
    String insurance_date_star;
    String insurance_date_end;
    /**
     * policy_number and policy_code are separate string fields, and each has its own accessor
     * pair.
     */
    String policy_number;
    String policy_code;
    String policy_holder_name;

    public int getGf_id() {
        return gf_id;
    }

    public void setGf_id(int gf_id) {
        this.gf_id = gf_id;
    }

    public String getGf_name() {
        return gf_name;
    }

    public void setGf_name(String gf_name) {
        this.gf_name = gf_name;
    }

    public int getSubmit_gfid() {
        return submit_gfid;
    }

    public void setSubmit_gfid(int submit_gfid) {
        this.submit_gfid = submit_gfid;
    }

    public String getInsurance_id() {
        return insurance_id;
    }

    public void setInsurance_id(String insurance_id) {
        this.insurance_id = insurance_id;
    }

    public String getInsurance_name() {
        return insurance_name;
    }

    public void setInsurance_name(String insurance_name) {
        this.insurance_name = insurance_name;
    }

    public String getInsurance_date_star() {
        return insurance_date_star;
    }

    public void setInsurance_date_star(String insurance_date_star) {
        this.insurance_date_star = insurance_date_star;
    }

    public String getInsurance_date_end() {
        return insurance_date_end;
    }

    public void setInsurance_date_end(String insurance_date_end) {
        this.insurance_date_end = insurance_date_end;
    }

    public String getPolicy_number() {
        return policy_number;
    }

    public void setPolicy_number(String policy_number) {
        this.policy_number = policy_number;
    }

    public String getPolicy_code() {
        return policy_code;
    }

    public void setPolicy_code(String policy_code) {
        this.policy_code = policy_code;
    }

    public String getPolicy_holder_name() {
        return policy_holder_name;
    }

    public void setPolicy_holder_name(String policy_holder_name) {
        this.policy_holder_name = policy_holder_name;
    }
}
