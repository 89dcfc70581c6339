/*
 * Mutable form of a single bill: sender and receiver details, goods, quantities, city and type
 * IDs, fees and payment flags. Every field, money and counts included, is a String that starts as
 * null. No accessor parses, trims or validates, so whoever fills or reads the bean must convert
 * values to numbers and check them. Each field has exactly one getter and one setter, and these
 * can be called in any order.
 */
package com.norvario.wbj.bean;

public class JZBill {
	private String gotterName;
	 /**
	  * One declaration covers many fields, and each of them has its own getter and setter below. A
	  * new field added to this list is private, so it stays unreachable from outside until its
	  * accessor pair is written too.
	  */
	 private String gotterPhone,gotterAddr,goodsName,packName,billQty,
	 carryMoney,deliverFee,otherGetFee,customerSafeMoney,safeIncome,startCityID,endCityID,
	 senderName,senderPhone,isWait,backBillNO,finaIntroducer,payModeID,receiveTypeID,getGoodsCarName,finaAgentReceive;
	 /**
	  * The volume and weight totals and the two isPaid flags are strings, so "1.5" or "1" is
	  * stored exactly as given. Nothing checks that the value is numeric or a known flag, and
	  * calling Double.parseDouble on a null or empty value throws.
	  */
	 private String sumBulkM3,sumWeightKG,isPaidFinaCash,isPaidFinaIntroducer;
	 /**
	  * The transmit type ID, creator ID, print code, short and load fees and id card are also
	  * plain strings. Each getter returns the same reference that was set, and no default is
	  * filled in.
	  */
	 private String transmitTypeID,remark,createUserID,printBillCode,shortFee,loadFee,idCard;
	 /**
	  * The field is spelled getGoosFee, so its accessors become getGetGoosFee and setGetGoosFee,
	  * and callers must use that exact spelling.
	  */
	 private String getGoosFee;//卸货费
	 /**
	  * priceKGM3Qty is free-form text. Nothing here links it to sumWeightKG, sumBulkM3 or billQty,
	  * so any price derived from them has to be computed outside this bean.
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
	public String getPrintBillCode() {
		return printBillCode;
	}
	public void setPrintBillCode(String printBillCode) {
		this.printBillCode = printBillCode;
	}
	public String getStartCityID() {
		return startCityID;
	}
	public void setStartCityID(String startCityID) {
		this.startCityID = startCityID;
	}
	public String getEndCityID() {
		return endCityID;
	}
	public void setEndCityID(String endCityID) {
		this.endCityID = endCityID;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getSenderPhone() {
		return senderPhone;
	}
	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}
	public String getGotterName() {
		return gotterName;
	}
	public void setGotterName(String gotterName) {
		this.gotterName = gotterName;
	}
	public String getGotterPhone() {
		return gotterPhone;
	}
	public void setGotterPhone(String gotterPhone) {
		this.gotterPhone = gotterPhone;
	}
	public String getGotterAddr() {
		return gotterAddr;
	}
	public void setGotterAddr(String gotterAddr) {
		this.gotterAddr = gotterAddr;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public String getBillQty() {
		return billQty;
	}
	public void setBillQty(String billQty) {
		this.billQty = billQty;
	}
	public String getSumBulkM3() {
		return sumBulkM3;
	}
	public void setSumBulkM3(String sumBulkM3) {
		this.sumBulkM3 = sumBulkM3;
	}
	public String getSumWeightKG() {
		return sumWeightKG;
	}
	public void setSumWeightKG(String sumWeightKG) {
		this.sumWeightKG = sumWeightKG;
	}
	public String getCarryMoney() {
		return carryMoney;
	}
	
	public void setCarryMoney(String carryMoney) {
		this.carryMoney = carryMoney;
	}
	public String getDeliverFee() {
		return deliverFee;
	}
	public void setDeliverFee(String deliverFee) {
		this.deliverFee = deliverFee;
	}
	public String getOtherGetFee() {
		return otherGetFee;
	}
	public void setOtherGetFee(String otherGetFee) {
		this.otherGetFee = otherGetFee;
	}
	public String getCustomerSafeMoney() {
		return customerSafeMoney;
	}
	public void setCustomerSafeMoney(String customerSafeMoney) {
		this.customerSafeMoney = customerSafeMoney;
	}
	public String getSafeIncome() {
		return safeIncome;
	}
	public void setSafeIncome(String safeIncome) {
		this.safeIncome = safeIncome;
	}
	public String getFinaIntroducer() {
		return finaIntroducer;
	}
	public void setFinaIntroducer(String finaIntroducer) {
		this.finaIntroducer = finaIntroducer;
	}
	public String getPayModeID() {
		return payModeID;
	}
	public void setPayModeID(String payModeID) {
		this.payModeID = payModeID;
	}
	/**
	 * The field name itself begins with get, which is why its getter reads getGetGoodsCarName.
	 */
	public String getGetGoodsCarName() {
		return getGoodsCarName;
	}
	public void setGetGoodsCarName(String getGoodsCarName) {
		this.getGoodsCarName = getGoodsCarName;
	}
	public String getFinaAgentReceive() {
		return finaAgentReceive;
	}
	public void setFinaAgentReceive(String finaAgentReceive) {
		this.finaAgentReceive = finaAgentReceive;
	}
	public String getReceiveTypeID() {
		return receiveTypeID;
	}
	public void setReceiveTypeID(String receiveTypeID) {
		this.receiveTypeID = receiveTypeID;
	}
	public String getBackBillNO() {
		return backBillNO;
	}
	public void setBackBillNO(String backBillNO) {
		this.backBillNO = backBillNO;
	}
	/**
	 * isWait is a String, so its getter is getIsWait rather than an is-prefixed boolean getter,
	 * and any text can be stored, not only a yes/no pair.
	 */
	public String getIsWait() {
		return isWait;
	}
	public void setIsWait(String isWait) {
		this.isWait = isWait;
	}
	public String getIsPaidFinaCash() {
		return isPaidFinaCash;
	}
	public void setIsPaidFinaCash(String isPaidFinaCash) {
		this.isPaidFinaCash = isPaidFinaCash;
	}
	public String getIsPaidFinaIntroducer() {
		return isPaidFinaIntroducer;
	}
	public void setIsPaidFinaIntroducer(String isPaidFinaIntroducer) {
		this.isPaidFinaIntroducer = isPaidFinaIntroducer;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCreateUserID() {
		return createUserID;
	}
	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}
	public String getGetGoosFee() {
		return getGoosFee;
	}
	public void setGetGoosFee(String getGoosFee) {
		this.getGoosFee = getGoosFee;
	}
	public String getShortFee() {
		return shortFee;
	}
	public void setShortFee(String shortFee) {
		this.shortFee = shortFee;
	}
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
	 
}
