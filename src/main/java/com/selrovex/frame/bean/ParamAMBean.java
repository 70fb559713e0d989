package com.selrovex.frame.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field starts non-null. The strings default to "1", an empty string or a fixed M value, and
 * P starts as an empty list.
 */
public class ParamAMBean {
	
	private String FHTSXH = "1" ;
	private String FHZTXH = "1" ;
	private String M = "HouseTradeApp_BLL.TradeApp.TestBLL.GetTestImage" ;
	private List<ParamChildPBean> P = new ArrayList<ParamChildPBean>();	
	private String ZTPDTJ = "1" ;
	private String ZTPDZ = "" ;
	/**
	 * @return the fHTSXH
	 */
	public String getFHTSXH() {
		return FHTSXH;
	}
	/**
	 * @param fHTSXH the fHTSXH to set
	 */
	public void setFHTSXH(String fHTSXH) {
		FHTSXH = fHTSXH;
	}
	/**
	 * @return the fHZTXH
	 */
	public String getFHZTXH() {
		return FHZTXH;
	}
	/**
	 * @param fHZTXH the fHZTXH to set
	 */
	public void setFHZTXH(String fHZTXH) {
		FHZTXH = fHZTXH;
	}
	/**
	 * @return the m
	 */
	public String getM() {
		return M;
	}
	/**
	 * @param m the m to set
	 */
	public void setM(String m) {
		M = m;
	}
	
	/**
	 * @return the p
	 */
	public List<ParamChildPBean> getP() {
		// Returns the live list, so adding to it changes this bean.
		return P;
	}
	/**
	 * @param p the p to set
	 */
	public void setP(List<ParamChildPBean> p) {
		// Stores the given list as is, including null, and replaces the default empty list.
		P = p;
	}
	/**
	 * @return the zTPDTJ
	 */
	public String getZTPDTJ() {
		return ZTPDTJ;
	}
	/**
	 * @param zTPDTJ the zTPDTJ to set
	 */
	public void setZTPDTJ(String zTPDTJ) {
		ZTPDTJ = zTPDTJ;
	}
	/**
	 * @return the zTPDZ
	 */
	public String getZTPDZ() {
		return ZTPDZ;
	}
	/**
	 * @param zTPDZ the zTPDZ to set
	 */
	public void setZTPDZ(String zTPDZ) {
		ZTPDZ = zTPDZ;
	}
}
