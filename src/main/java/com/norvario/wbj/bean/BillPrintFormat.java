/*
 * Holds the text of one waybill for printing: the date, cities, sender and receiver details,
 * goods, quantities and a set of fees and flags, each kept as a String with a plain getter and
 * setter. Nothing converts or checks the values, and a caller fills and reads the fields only
 * through these accessors. clear() sets every field to the empty string, so one instance can be
 * refilled for the next bill. A newly built instance instead holds null in every field, so code
 * that reads one before any set or clear must handle null.
 */
package com.norvario.wbj.bean;

public class BillPrintFormat {
	/**
	 * Every field here, counts, weights, volumes and fees included, is text. Nothing parses or
	 * validates it, so a value such as "12.5" is stored exactly as given.
	 */
	private String printBillCode;

	public String getGathering() {
		return gathering;
	}

	public void setGathering(String gathering) {
		this.gathering = gathering;
	}

	/**
	 * Fields are declared between the methods as well as in blocks. No field has an initializer,
	 * so moving a declaration does not change behaviour.
	 */
	private String priceKGM3Qty;

	public String getPriceKGM3Qty() {
		return priceKGM3Qty;
	}

	public void setPriceKGM3Qty(String priceKGM3Qty) {
		this.priceKGM3Qty = priceKGM3Qty;
	}

	public String getTransmitTypeID() {
		return transmitTypeID;
	}

	public void setTransmitTypeID(String transmitTypeID) {
		this.transmitTypeID = transmitTypeID;
	}

	private String transmitTypeID;

	private String billDate;

	private String startCityName;
	private String endCityName;
	private String senderName;
	private String senderPhone;
	private String gotterName;
	private String gotterPhone;
	private String gotterAddr;
	private String goodsName;
	private String packName;
	/**
	 * The piece count is a String, so reading it as a number means parsing it. After clear() it is
	 * the empty string, which Integer.parseInt rejects with a NumberFormatException.
	 */
	private String billQty;
	/**
	 * Volume and weight are text too, so a value like "1.5" keeps whatever decimal form the caller
	 * supplied. No rounding or unit conversion happens here.
	 */
	private String sumBulkM3;
	private String sumWeightKG;
	/**
	 * Money fields such as this one are text. A caller that sums fees must parse each one and must
	 * treat the empty string left by clear() as its own case.
	 */
	private String carryMoney;
	private String deliverFee;

	public String getCarryMoney() {
		return carryMoney;
	}

	public void setCarryMoney(String carryMoney) {
		this.carryMoney = carryMoney;
	}

	public String getSafeIncome() {
		return safeIncome;
	}

	public void setSafeIncome(String safeIncome) {
		this.safeIncome = safeIncome;
	}

	private String payMode;
	private String safeIncome;
	private String otherGetFee;
	/**
	 * getGoosFee is a field, not a method. Its accessors are getGetGoosFee and setGetGoosFee, so a
	 * search for the name finds both.
	 */
	private String getGoosFee;
	private String getGoodsCarName;

	public String getGetGoodsCarName() {
		return getGoodsCarName;
	}

	public void setGetGoodsCarName(String getGoodsCarName) {
		this.getGoodsCarName = getGoodsCarName;
	}

	private String customerSafeMoney;

	private String finaAgentReceive;
	/**
	 * receiveType holds its codes as text, so a check for code 1 must compare against "1". Any
	 * other text, including "" after clear(), is stored without complaint.
	 */
	private String receiveType;
	private String backBill;
	/**
	 * isWait, isPaidFinaCash and isPaidFinaIntroducer hold their flags as text, not as booleans.
	 * After clear() each is the empty string, which equals neither "true" nor "false".
	 */
	private String isWait;
	private String isPaidFinaCash;
	private String isPaidFinaIntroducer;
	private String remark;
	private String createUserID;

	/**
	 * shortFee, loadFee and finaIntroducer are plain text like the other fees, and clear() resets
	 * them.
	 */
	private String shortFee;

	private String gathering;
	private String cityTypeAddress;
	private String cityTypeTel;

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getOtherGetFee() {
		return otherGetFee;
	}

	public void setOtherGetFee(String otherGetFee) {
		this.otherGetFee = otherGetFee;
	}

	public String getShortFee() {
		return shortFee;
	}

	public void setShortFee(String shortFee) {
		this.shortFee = shortFee;
	}

	public String getFinaIntroducer() {
		return finaIntroducer;
	}

	public void setFinaIntroducer(String finaIntroducer) {
		this.finaIntroducer = finaIntroducer;
	}

	private String finaIntroducer;
	private String loadFee;
	private String idCard;

	/**
	 * Sets each of the 39 fields to the empty string, not null, so every getter returns "" after a
	 * reset. A newly added field is not reset unless a setter call for it is added here.
	 */
	public void clear() {
		// The order of these calls has no effect, because each setter assigns only its own field.
		setPrintBillCode("");
		setBillDate("");
		setBillQty("");

		setCarryMoney("");
		setBackBill("");

		setCityTypeAddress("");
		setCityTypeTel("");
		setCreateUserID("");
		setCustomerSafeMoney("");
		setDeliverFee("");
		setEndCityName("");
		setStartCityName("");
		setGotterAddr("");
		setGotterName("");
		setGotterPhone("");
		setGetGoodsCarName("");
		setIsPaidFinaIntroducer("");
		setFinaAgentReceive("");
		setIdCard("");
		setGetGoosFee("");
		setShortFee("");
		setLoadFee("");
		setSenderName("");
		setSenderPhone("");
		setOtherGetFee("");
		setGoodsName("");

		setSumWeightKG("");
		setSumBulkM3("");
		setPackName("");
		setSafeIncome("");
		setReceiveType("");
		setIsWait("");
		setRemark("");

		setIsPaidFinaCash("");
		setFinaIntroducer("");
		setPayMode("");
		setGathering("");

		setPriceKGM3Qty("");
		setTransmitTypeID("");
	}

	/**
	 * [获取發货方姓名]
	 * 
	 * @return
	 */
	public String getSenderName() {
		return senderName;
	}

	/**
	 * [设置發货方姓名]
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * [获取發货方联系電話]
	 * 
	 * @return
	 */
	public String getSenderPhone() {
		return senderPhone;
	}

	/**
	 * [设置發货方联系電話]
	 */
	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	/**
	 * [获取收货方姓名]
	 * 
	 * @return
	 */
	public String getGotterName() {
		return gotterName;
	}

	/**
	 * [设置收货方姓名]
	 */
	public void setGotterName(String gotterName) {
		this.gotterName = gotterName;
	}

	/**
	 * [获取收货方联系電話]
	 * 
	 * @return
	 */
	public String getGotterPhone() {
		return gotterPhone;
	}

	/**
	 * [设置收货方联系電話]
	 */
	public void setGotterPhone(String gotterPhone) {
		this.gotterPhone = gotterPhone;
	}

	/**
	 * [获取收货方址]
	 * 
	 * @return
	 */
	public String getGotterAddr() {
		return gotterAddr;
	}

	/**
	 * [设置收货方址]
	 */
	public void setGotterAddr(String gotterAddr) {
		this.gotterAddr = gotterAddr;
	}

	/**
	 * [获取货物名称]
	 * 
	 * @return
	 */
	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * [设置货物名称]
	 */
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * [获取包装名称]
	 * 
	 * @return
	 */
	public String getPackName() {
		return packName;
	}

	/**
	 * [设置包装名称]
	 */
	public void setPackName(String packName) {
		this.packName = packName;
	}

	/**
	 * [获取件数]
	 * 
	 * @return
	 */
	public String getBillQty() {
		return billQty;
	}

	/**
	 * [设置件数]
	 */
	public void setBillQty(String billQty) {
		this.billQty = billQty;
	}

	/**
	 * [获取体积 m³]
	 * 
	 * @return
	 */
	public String getSumBulkM3() {
		return sumBulkM3;
	}

	/**
	 * [设置体积 m³]
	 */
	public void setSumBulkM3(String sumBulkM3) {
		this.sumBulkM3 = sumBulkM3;
	}

	/**
	 * [获取重量 KG]
	 * 
	 * @return
	 */
	public String getSumWeightKG() {
		return sumWeightKG;
	}

	/**
	 * [设置重量 KG]
	 */
	public void setSumWeightKG(String sumWeightKG) {
		this.sumWeightKG = sumWeightKG;
	}

	/**
	 * [获取送货费]
	 * 
	 * @return
	 */
	public String getDeliverFee() {
		return deliverFee;
	}

	/**
	 * [设置送货费]
	 */
	public void setDeliverFee(String deliverFee) {
		this.deliverFee = deliverFee;
	}

	public String getGetGoosFee() {
		return getGoosFee;
	}

	public void setGetGoosFee(String getGoosFee) {
		this.getGoosFee = getGoosFee;
	}

	/**
	 * [获取開单人ID]
	 * 
	 * @return
	 */
	public String getCreateUserID() {
		return createUserID;
	}

	/**
	 * [设置開单人ID]
	 */
	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	/**
	 * [获取保價声明]
	 * 
	 * @return
	 */
	public String getCustomerSafeMoney() {
		return customerSafeMoney;
	}

	/**
	 * [设置保價声明]
	 */
	public void setCustomerSafeMoney(String customerSafeMoney) {
		this.customerSafeMoney = customerSafeMoney;
	}

	/**
	 * [获取營運部收取]
	 * 
	 * @return
	 */
	public String getFinaAgentReceive() {
		return finaAgentReceive;
	}

	/**
	 * [设置營運部收取]
	 */
	public void setFinaAgentReceive(String finaAgentReceive) {
		this.finaAgentReceive = finaAgentReceive;
	}

	/**
	 * [获取代派點信息：1、代收貨款 2、問題件]
	 * 
	 * @return
	 */
	public String getReceiveType() {
		return receiveType;
	}

	/**
	 * [设置代派點信息：1、代收貨款 2、問題件]
	 */
	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	/**
	 * [获取回單件信息]
	 * 
	 * @return
	 */
	public String getBackBill() {
		return backBill;
	}

	/**
	 * [设置回單件信息]
	 */
	public void setBackBill(String backBill) {
		this.backBill = backBill;
	}

	/**
	 * [获取貨留待取:true否]
	 * 
	 * @return
	 */
	public String getIsWait() {
		return isWait;
	}

	/**
	 * [设置貨留待取:true否]
	 */
	public void setIsWait(String isWait) {
		this.isWait = isWait;
	}

	/**
	 * [获取收件營運部收取到付貨款true否]
	 * 
	 * @return
	 */
	public String getIsPaidFinaCash() {
		return isPaidFinaCash;
	}

	/**
	 * [设置收件營運部收取到付貨款true否]
	 */
	public void setIsPaidFinaCash(String isPaidFinaCash) {
		this.isPaidFinaCash = isPaidFinaCash;
	}

	/**
	 * [获取收件營運部收取到付介紹費true否]
	 * 
	 * @return
	 */
	public String getIsPaidFinaIntroducer() {
		return isPaidFinaIntroducer;
	}

	/**
	 * [设置收件營運部收取到付介紹費true否]
	 */
	public void setIsPaidFinaIntroducer(String isPaidFinaIntroducer) {
		this.isPaidFinaIntroducer = isPaidFinaIntroducer;
	}

	/**
	 * [获取備註信息]
	 * 
	 * @return
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * [设置備註信息]
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * [获取打印单號]
	 * 
	 * @return
	 */
	public String getPrintBillCode() {
		return printBillCode;
	}

	/**
	 * [设置打印单號]
	 */
	public void setPrintBillCode(String printBillCode) {
		this.printBillCode = printBillCode;
	}

	/**
	 * [获取開单日期]
	 * 
	 * @return
	 */
	public String getBillDate() {
		return billDate;
	}

	/**
	 * [设置開单日期]
	 */
	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	/**
	 * [获取发貨城市]
	 * 
	 * @return
	 */
	public String getStartCityName() {
		return startCityName;
	}

	/**
	 * The loadFee and idCard accessors sit between the start-city getter and setter. Their
	 * position has no effect on behaviour.
	 */
	public String getLoadFee() {
		return loadFee;
	}

	public void setLoadFee(String loadFee) {
		this.loadFee = loadFee;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * [设置发貨城市]
	 */
	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	/**
	 * [获取到貨城市]
	 * 
	 * @return
	 */
	public String getEndCityName() {
		return endCityName;
	}

	/**
	 * [设置到貨城市]
	 */
	public void setEndCityName(String endCityName) {
		this.endCityName = endCityName;
	}

	/**
	 * Like every other field, this one is reset by clear(). No format is imposed on the address or
	 * phone text.
	 */
	public String getCityTypeAddress() {
		return cityTypeAddress;
	}

	public void setCityTypeAddress(String cityTypeAddress) {
		this.cityTypeAddress = cityTypeAddress;
	}

	public String getCityTypeTel() {
		return cityTypeTel;
	}

	public void setCityTypeTel(String cityTypeTel) {
		this.cityTypeTel = cityTypeTel;
	}

}
