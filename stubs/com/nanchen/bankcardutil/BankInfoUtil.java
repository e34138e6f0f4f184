// Replacement for the unserved library BankCardUtil (com.nanchen.bankcardutil): names the issuing bank of a
// Chinese bank card from its BIN (the leading digits), longest known prefix first; "未知" when the BIN is not
// known or the number is not a plausible card number (15-19 digits passing the Luhn check).
package com.nanchen.bankcardutil;

import java.util.HashMap;
import java.util.Map;

public class BankInfoUtil {

    private static final String UNKNOWN = "未知";

    private static final Map<String, String> BINS = new HashMap<>();

    private static void put(String bank, String... prefixes) {
        for (String prefix : prefixes) {
            BINS.put(prefix, bank);
        }
    }

    static {
        put("中国工商银行", "622202", "622203", "622208", "622200", "621226", "621225", "620200", "621558", "621559",
                "622230", "622235", "622210", "622215", "427020", "427030", "530990", "955880", "621288", "621721");
        put("中国农业银行", "622848", "622845", "622846", "622841", "622823", "622826", "622827", "622836", "622837",
                "621282", "621336", "621619", "623052", "103", "95599");
        put("中国银行", "621661", "621663", "621660", "621666", "621667", "621668", "621669", "621785", "621786",
                "621787", "621788", "621789", "621790", "456351", "601382", "622760", "622788", "625906");
        put("中国建设银行", "621700", "622700", "436742", "436745", "622280", "621284", "621081", "621467", "621598",
                "622166", "622168", "623668", "524094", "552245", "553242");
        put("交通银行", "622260", "622262", "622258", "622259", "622261", "601428", "405512", "621069", "621436", "621335");
        put("招商银行", "622588", "622580", "622575", "622576", "621483", "621485", "621486", "410062", "468203",
                "512425", "524011", "439225", "439226", "439227", "622609", "95555");
        put("中国邮政储蓄银行", "621799", "622188", "621096", "621098", "622150", "622151", "622180", "622181",
                "623218", "620062", "955100");
        put("中信银行", "622690", "622691", "622692", "622696", "622698", "622998", "622999", "433670", "433680",
                "442729", "442730", "621768", "621771", "621773");
        put("中国光大银行", "622660", "622661", "622662", "622663", "622664", "622665", "622666", "622667", "622668",
                "622669", "622670", "622671", "622672", "622673", "622674", "620518", "621489", "621492");
        put("中国民生银行", "622615", "622616", "622617", "622618", "622619", "622620", "622622", "421869", "421870",
                "415599", "407405", "517636", "528948", "545392", "545393", "545431", "545447", "622600", "622601",
                "622602", "621691");
        put("兴业银行", "622909", "622908", "438588", "438589", "461982", "486493", "486494", "486861", "523036",
                "451289", "527414", "528057", "622901", "622902", "622922", "966666");
        put("浦发银行", "622521", "622522", "622523", "622516", "622517", "622518", "621792", "621793", "621795",
                "621796", "456418", "498451", "515672", "517650", "525998");
        put("广发银行", "622568", "622556", "622557", "622558", "622559", "622560", "528931", "558894", "625072",
                "625071", "628260", "628259", "621462");
        put("平安银行", "622155", "622156", "622157", "622986", "622989", "622298", "621626", "623058", "602907",
                "531659", "622525", "622526", "435744", "435745", "483536");
        put("华夏银行", "622630", "622631", "622632", "622633", "523959", "528709", "539867", "539868", "622637",
                "622638", "628318");
        put("北京银行", "622163", "622853", "622851", "602969", "621030", "621420", "621468", "522001");
    }

    private final String bankName;

    public BankInfoUtil(String cardNumber) {
        this.bankName = lookUp(cardNumber == null ? "" : cardNumber.replace(" ", ""));
    }

    private static String lookUp(String number) {
        if (!isCardNumber(number)) {
            return UNKNOWN;
        }
        for (int length = Math.min(6, number.length()); length >= 3; length--) {
            String bank = BINS.get(number.substring(0, length));
            if (bank != null) {
                return bank;
            }
        }
        return UNKNOWN;
    }

    /** 15 to 19 digits whose last digit is the Luhn check digit of the others */
    static boolean isCardNumber(String number) {
        if (number.length() < 15 || number.length() > 19 || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** the bank's name, or "未知" */
    public String getBankName() {
        return bankName;
    }
}
