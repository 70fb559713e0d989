package com.selrovex.frame.bean;

/**
 * All three fields start as empty strings, not null. The setters store any value unchanged, null
 * included.
 */
public class ParamChildPBean {
	private String PN = "";
	private String PT = "";
	private String PV = "";
	/**
	 * @return the pN
	 */
	public String getPN() {
		return PN;
	}
	/**
	 * @param pN the pN to set
	 */
	public void setPN(String pN) {
		PN = pN;
	}
	/**
	 * @return the pT
	 */
	public String getPT() {
		return PT;
	}
	/**
	 * @param pT the pT to set
	 */
	public void setPT(String pT) {
		PT = pT;
	}
	/**
	 * @return the pV
	 */
	public String getPV() {
		return PV;
	}
	/**
	 * @param pV the pV to set
	 */
	public void setPV(String pV) {
		PV = pV;
	}
	
}
