package com.selrovex.frame.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field starts non-null: AM as an empty list and the strings as empty strings.
 */
public class ParamBean {
	private List<ParamAMBean> AM = new ArrayList<ParamAMBean>();
	private String LN = "";
	private String MC = "";
	private String RN = "";
	private String TC = "";
	private String UID = "";
	/**
	 * @return the aM
	 */
	public List<ParamAMBean> getAM() {
		// Returns the live list, so entries added to it change this bean.
		return AM;
	}
	/**
	 * @param aM the aM to set
	 */
	public void setAM(List<ParamAMBean> aM) {
		// A null argument is stored as given and replaces the empty default.
		AM = aM;
	}
	/**
	 * @return the lN
	 */
	public String getLN() {
		return LN;
	}
	/**
	 * @param lN the lN to set
	 */
	public void setLN(String lN) {
		LN = lN;
	}
	/**
	 * @return the mC
	 */
	public String getMC() {
		return MC;
	}
	/**
	 * @param mC the mC to set
	 */
	public void setMC(String mC) {
		MC = mC;
	}
	/**
	 * @return the rN
	 */
	public String getRN() {
		return RN;
	}
	/**
	 * @param rN the rN to set
	 */
	public void setRN(String rN) {
		RN = rN;
	}
	/**
	 * @return the tC
	 */
	public String getTC() {
		return TC;
	}
	/**
	 * @param tC the tC to set
	 */
	public void setTC(String tC) {
		TC = tC;
	}
	/**
	 * @return the uID
	 */
	public String getUID() {
		return UID;
	}
	/**
	 * @param uID the uID to set
	 */
	public void setUID(String uID) {
		UID = uID;
	}
}
