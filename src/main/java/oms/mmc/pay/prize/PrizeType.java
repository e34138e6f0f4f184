/*
 * Turns a seven-digit prize rule id into three numbers: a two-digit big type, a two-digit small
 * type and a three-digit specific code, falling back to a fixed default when the id is malformed.
 */
package oms.mmc.pay.prize;

import android.text.TextUtils;

public class PrizeType {

	private String prizeRuleId;
	private int bigType;
	private int smallType;
	private int specific;

	public PrizeType() {
	}

	public PrizeType(String prizeRuleId, int bigType, int smallType,
			int specific) {
		this.prizeRuleId = prizeRuleId;
		this.bigType = bigType;
		this.smallType = smallType;
		this.specific = specific;
	}

	public static PrizeType defaultType() {
		// The default id "0601001" agrees with its own fields: big type 6, small type 1, specific
		// 1.
		return new PrizeType("0601001", 6, 1, 1);
	}

	/**
	 * 根据奖品id创建PrizeType
	 * 
	 * @param ruleId
	 *            　指定id
	 * */
	public static PrizeType fromRuleId(String ruleId) {

		// Null, empty, wrong-length or non-digit ids are rejected here, so the parseInt calls
		// below only ever see digits and cannot throw.
		if (TextUtils.isEmpty(ruleId) || ruleId.length() != 7
				|| !ruleId.matches("^[0-9]*$")) {
			// not valid id ,return default type
			return defaultType();
		}

		PrizeType type = new PrizeType();
		type.setPrizeRuleId(ruleId);

		int big = Integer.parseInt(ruleId.subSequence(0, 2).toString());
		type.setBigType(big);

		int small = Integer.parseInt(ruleId.subSequence(2, 4).toString());
		type.setSmallType(small);

		// Example: "0203015" splits into "02", "03" and "015", giving big type 2, small type 3 and
		// specific 15.
		int specific = Integer.parseInt(ruleId.subSequence(4, 7).toString());
		type.setSpecific(specific);

		return type;
	}

	public void setPrizeRuleId(String prizeruleid) {
		this.prizeRuleId = prizeruleid;
	}

	public int getBigType() {
		return bigType;
	}

	public void setBigType(int bigType) {
		this.bigType = bigType;
	}

	public void setSmallType(int smallType) {
		this.smallType = smallType;
	}

	public void setSpecific(int specific) {
		this.specific = specific;
	}

	@Override
	public String toString() {
		return "MMCPrizeType{" + "prizeRuleId='" + prizeRuleId + '\''
				+ ", bigType=" + bigType + ", smallType=" + smallType
				+ ", specific=" + specific + '}';
	}

}
