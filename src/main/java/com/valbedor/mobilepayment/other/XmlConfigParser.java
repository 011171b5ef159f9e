/*
 * Pulls values out of an XML response with an XmlPullParser and stores them in PaymentModels
 * records and CPGlobalInfo static fields. setMode chooses which start tags parse recognises: 1
 * configuration, 2 payment, 4 public keys and config version, 5 test values, and 6 order info plus
 * everything of mode 4. respCode and respDesc are read in every mode. The records are made once in
 * the constructor, so repeated parse calls fill the same objects, and values from earlier
 * documents remain unless overwritten.
 */
package com.valbedor.mobilepayment.other;

import android.util.Xml;

import com.valbedor.mobilepayment.global.CPGlobalInfo;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigParser {

    private XmlPullParser parser;
    /**
     * Outer instance needed only to create the inner record classes.
     */
    private PaymentModels holder = new PaymentModels();
    /**
     * Starts at 0, which reads only respCode and respDesc, as does 3 or any other value not listed
     * in the switch.
     */
    private int mode = 0;
    private PaymentModels.ResultInfo resultInfo;
    private PaymentModels.ConfigInfo configInfo;
    private PaymentModels.PayInfo payInfo;
    private PaymentModels.PubKeyInfo pubKeyInfo;
    private PaymentModels.TestConfig testConfig;
    private String orderInfo;


    public XmlConfigParser() {
        this.pubKeyInfo = holder.new PubKeyInfo();
        this.resultInfo = holder.new ResultInfo();
        this.configInfo = holder.new ConfigInfo();
        this.payInfo = holder.new PayInfo();
        this.testConfig = holder.new TestConfig();
        this.parser = Xml.newPullParser();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 解析配置文件
     */
    public void parse(Reader reader) throws XmlPullParserException, NullPointerException, IOException {
        String value;
        String tagName;
        // A null reader is rejected with NullPointerException before the parser is touched.
        if (reader == null) {
            // 参数错误.
            throw new NullPointerException("InputStream不能为空");
        } else {
            // Reuses the one parser; setInput resets it to the start of the new reader.
            parser.setInput(reader);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; tagName is only used in the START_TAG branch.
                tagName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        switch (mode) {
                            case 1:
                                if (tagName.equals("CpPay")) {
                                    // Reads the attribute by name without moving the parser, so
                                    // the child tags of CpPay are still visited.
                                    CPGlobalInfo.pluginSerialNo = parser.getAttributeValue(null, "pluginSerialNo");
                                } else if (tagName.equals("updateUrl")) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its end tag; the next() at the end of the loop then moves
                                    // past it.
                                    configInfo.setUpdateUrl(parser.nextText());
                                } else if (tagName.equals("configVersion")) {
                                    configInfo.setConfigVersion(parser.nextText());
                                } else if (tagName.equals("cardTypeSupport")) {
                                    configInfo.setCardTypeSupport(parser.nextText());
                                } else if (tagName.equals("pinPublicKey")) {
                                    configInfo.setPinPublicKey(parser.nextText());
                                } else if (tagName.equals("merchantId")) {
                                    value = parser.nextText();
                                    configInfo.setMerchantId(value);
                                    // merchantId, configFile and configFileHash go both into
                                    // configInfo and into CPGlobalInfo.
                                    CPGlobalInfo.merchantId = value;
                                } else if (tagName.equals("configFile")) {
                                    value = parser.nextText();
                                    CPGlobalInfo.configFile = value;
                                    configInfo.setConfigFile(value);
                                } else if (tagName.equals("configFileHash")) {
                                    value = parser.nextText();
                                    CPGlobalInfo.configFileHash = value;
                                    configInfo.setConfigFileHash(value);
                                }
                                break;

                            case 2:
                                // Example: in mode 2, <tn>123</tn> sets both payInfo's tn and
                                // CPGlobalInfo.TN to "123", while <respCode>00</respCode> falls
                                // through to the shared check below.
                                if (tagName.equals("payMode")) {
                                    payInfo.setPayMode(parser.nextText());
                                } else if (tagName.equals("tn")) {
                                    value = parser.nextText();
                                    payInfo.setTn(value);
                                    CPGlobalInfo.TN = value;
                                } else if (tagName.equals("tranType")) {
                                    payInfo.setTranType(parser.nextText());
                                } else if (tagName.equals("channelOrderInfo")) {
                                    payInfo.setChannelOrderInfo(parser.nextText());
                                }
                                break;

                            // Mode 6 falls through into mode 4 with the same tagName; since
                            // orderInfo matches none of mode 4's tags, it is not read twice.
                            case 6:
                                if (tagName.equals("orderInfo")) {
                                    orderInfo = parser.nextText();
                                }
                                // 继续按模式4处理
                            case 4:
                                if (tagName.equals("config")) {
                                    // Takes the first attribute of config, whatever its name.
                                    CPGlobalInfo.configVersion = parser.getAttributeValue(0);
                                } else if (tagName.equals("umsPinPubKey")) {
                                    pubKeyInfo.setUmsPinPubKey(parser.nextText());
                                } else if (tagName.equals("frontPubKey")) {
                                    pubKeyInfo.setFrontPubKey(parser.nextText());
                                }

                                break;

                            case 5:
                                if (tagName.equals("testValue")) {
                                    testConfig.setTestValue(parser.nextText());
                                } else if (tagName.equals("proValue")) {
                                    testConfig.setProValue(parser.nextText());
                                }
                                break;

                            default:
                                // 无需处理.
                        }
                        // Checked after the mode switch in every mode; a tag consumed above never
                        // matches here, so no element is read twice.
                        if (tagName.equals("respCode")) {
                            resultInfo.setRespCode(parser.nextText());
                        } else if (tagName.equals("respDesc")) {
                            resultInfo.setRespDesc(parser.nextText());
                        }

                    }
                    break;

                    default:
                        // 无需处理.
                }
                event = parser.next();
            }
        }
    }

    public PaymentModels.ResultInfo getResultInfo() {
        return resultInfo;
    }

    public PaymentModels.ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public PaymentModels.PayInfo getPayInfo() {
        return payInfo;
    }

    public PaymentModels.PubKeyInfo getPubKeyInfo() {
        return pubKeyInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public PaymentModels.TestConfig getTestConfig() {
        return testConfig;
    }

}
