/*
 * Holds a team summary made of two counts and a list of per-region rows, with plain getters and
 * setters and no parsing of its own. The nested TeamlistBean carries each row's fields. No field
 * has @SerializedName, so a mapper that keys on field names must match the exact spelling,
 * including the capitalized PartnerStaticas and Teamlist.
 */
package com.dorratec.unicorn.model;

import java.util.List;

public class BusinessTeamBean {

    private int memberStaticas;
    private int PartnerStaticas;
    /**
     * Stays null until set. getTeamlist returns the stored list itself, so a caller that changes
     * it changes this bean's list.
     */
    private List<TeamlistBean> Teamlist;

    public int getMemberStaticas() {
        return memberStaticas;
    }

    public void setMemberStaticas(int memberStaticas) {
        this.memberStaticas = memberStaticas;
    }

    public int getPartnerStaticas() {
        return PartnerStaticas;
    }

    /**
     * The parameter shadows the capitalized field of the same name, so the this. qualifier is what
     * makes the assignment reach the field.
     */
    public void setPartnerStaticas(int PartnerStaticas) {
        this.PartnerStaticas = PartnerStaticas;
    }

    public List<TeamlistBean> getTeamlist() {
        return Teamlist;
    }

    public void setTeamlist(List<TeamlistBean> Teamlist) {
        this.Teamlist = Teamlist;
    }

    /**
     * One row per region. Its counts, ids and the dtt string are stored as given, and no totals
     * are computed here or checked against the outer statistics.
     */
    public static class TeamlistBean {

        private int regionid;
        private String photourl;
        private String name;
        private String nick;
        private int agentnum;
        private int vacancynum;
        private int membernum;
        private int partnernum;
        private String dtt;

        public int getRegionid() {
            return regionid;
        }

        public void setRegionid(int regionid) {
            this.regionid = regionid;
        }

        public String getPhotourl() {
            return photourl;
        }

        public void setPhotourl(String photourl) {
            this.photourl = photourl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public int getAgentnum() {
            return agentnum;
        }

        public void setAgentnum(int agentnum) {
            this.agentnum = agentnum;
        }

        public int getVacancynum() {
            return vacancynum;
        }

        public void setVacancynum(int vacancynum) {
            this.vacancynum = vacancynum;
        }

        public int getMembernum() {
            return membernum;
        }

        public void setMembernum(int membernum) {
            this.membernum = membernum;
        }

        public int getPartnernum() {
            return partnernum;
        }

        public void setPartnernum(int partnernum) {
            this.partnernum = partnernum;
        }

        public String getDtt() {
            return dtt;
        }

        public void setDtt(String dtt) {
            this.dtt = dtt;
        }
    }
}
