/*
 * Holds plain data records for a payment flow, declared as inner classes so that each must be
 * created through an outer instance, as in holder.new PayInfo(). XmlConfigParser fills them from
 * XML tags with matching names. ResultInfo carries a response code and description, ConfigInfo
 * configuration values, PayInfo order details, TestConfig a test and a production value, and
 * PubKeyInfo two public key strings.
 */
package com.valbedor.mobilepayment.other;

import java.io.Serializable;

/**
 * PayInfo is Serializable and, as an inner class, also serializes its enclosing instance, so this
 * class must stay Serializable for that to work.
 */
public class PaymentModels implements Serializable {

    public PaymentModels() {
    }

    /**
     * Both fields start as null; XmlConfigParser sets them from respCode and respDesc tags in any
     * mode.
     */
    public class ResultInfo {
        private String respCode; // 响应码
        private String respDesc; // 响应描述.

        public String getRespCode() {
            return respCode;
        }

        public void setRespCode(String respCode) {
            this.respCode = respCode;
        }

        public String getRespDesc() {
            return respDesc;
        }

        public void setRespDesc(String respDesc) {
            this.respDesc = respDesc;
        }
    }

    /**
     * Every field starts as an empty string, so a value never set reads back as "" rather than
     * null.
     */
    public class ConfigInfo {
        private String pinPublicKey = "";
        private String configVersion = ""; // 配置文件版本.
        private String cardTypeSupport = "";// 支持的银行卡类型.
        private String merchantId = ""; // 商户号
        private String updateUrl = "";
        private String reserved = "";
        private String configFile = ""; // 配置文件
        private String configFileHash = "";//配置文件哈希

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public void setPinPublicKey(String pinPublicKey) {
            this.pinPublicKey = pinPublicKey;
        }

        public void setCardTypeSupport(String cardTypeSupport) {
            this.cardTypeSupport = cardTypeSupport;
        }

        public String getConfigFileHash() {
            return configFileHash;
        }

        public void setConfigFileHash(String configFileHash) {
            this.configFileHash = configFileHash;
        }

        public void setConfigVersion(String configVersion) {
            this.configVersion = configVersion;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getConfigFile() {
            return configFile;
        }

        public void setConfigFile(String configFile) {
            this.configFile = configFile;
        }

    }

    /**
     * Fields start as empty strings; the parser's mode 2 sets payMode, tn, tranType and
     * channelOrderInfo.
     */
    public class PayInfo implements Serializable {
        private String payMode = ""; // 支付类型.
        private String tn = ""; // TN.
        private String tranType = ""; // 交易类型
        private String channelOrderInfo = ""; // 渠道订单信息.
        private String respCode = ""; // 响应码
        private String respMsg = ""; // 响应描述

        public String getPayMode() {
            return payMode;
        }

        public void setPayMode(String payMode) {
            this.payMode = payMode;
        }

        public String getTn() {
            return tn;
        }

        public void setTn(String tn) {
            this.tn = tn;
        }

        public String getTranType() {
            return tranType;
        }

        public void setTranType(String tranType) {
            this.tranType = tranType;
        }

        public String getChannelOrderInfo() {
            return channelOrderInfo;
        }

        public void setChannelOrderInfo(String channelOrderInfo) {
            this.channelOrderInfo = channelOrderInfo;
        }

        public String getRespCode() {
            return respCode;
        }

        public String getRespMsg() {
            return respMsg;
        }

    }

    /**
     * Both fields start as null and are set by the parser in mode 5.
     */
    public class TestConfig {
        private String testValue;
        private String proValue;

        public String getTestValue() {
            return testValue;
        }

        public void setTestValue(String testValue) {
            this.testValue = testValue;
        }

        public String getProValue() {
            return proValue;
        }

        public void setProValue(String proValue) {
            this.proValue = proValue;
        }
    }

    /**
     * Both keys start as null; the parser sets them in modes 4 and 6 from umsPinPubKey and
     * frontPubKey tags.
     */
    public class PubKeyInfo {
        private String umsPinPubKey;
        private String frontPubKey;

        public String getUmsPinPubKey() {
            return umsPinPubKey;
        }

        public void setUmsPinPubKey(String umsPinPubKey) {
            this.umsPinPubKey = umsPinPubKey;
        }

        public String getFrontPubKey() {
            return frontPubKey;
        }

        public void setFrontPubKey(String frontPubKey) {
            this.frontPubKey = frontPubKey;
        }

    }

}
