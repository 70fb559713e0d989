/*
 * Groups the app's code lists as nested enums, which Java makes implicitly public and static
 * inside an interface. Many constants carry a string code, and some add a Chinese label or a
 * parent code. Each static lookup scans values() in declaration order with code.equals(...) and
 * returns the first match or null, so a null argument throws NullPointerException. The setters
 * change fields of the shared enum singletons, so a change is seen everywhere in the process and
 * also changes what later lookups match.
 */
package com.selrovex.jzrealestateregistrationapp.apply;

/**
 * Describe: 类型容器类
 */
public interface TypeContainer {

    /**
     * 用户角色类型
     */
    enum RoleType {
        /**
         * RoleType has no lookup method; callers compare against getCode() themselves.
         */
        PERSONAL("125101"),
        AGENT_PERSONAL("125102"),
        STORE("125104"),
        ENTERPRISE("125103");

        /**
         * Not final because setCode writes it; every user of the constant sees the new code
         * afterwards.
         */
        private String code;

        RoleType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * 企业类型
     */
    enum EnterpriseType {
        GENERAL_ENTERPRISE("125201"),
        INTERMEDIARY_ENTERPRISE("125202");

        private String code;

        EnterpriseType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * This enum and the ones after it without a code carry only name() and ordinal(); anything
     * that stores those values breaks if a constant is renamed or reordered.
     */
    enum LoginType {
        PWD, SMS;
    }

    enum FingerprintLoginType {
        VALIDATE, LOGIN;
    }

    enum ResetPwdType {
        PHONE, IDCARD;
    }

    enum ResetPwdFrom {
        REGISTER, SMS_LOGINED, FORGET_PWD_FROM, OTHER_FROM;
    }

    // 企业注册来源
    enum EnterpriseRegisterFrom {
        ENTERPRISE_REGISTER, ACCOUNT_MANAGE;
    }

    // 门店选择来源
    enum SelectedStoreFrom {
        ENTRUSTED_INTERMEDIARY, ADD_ENTRUST;
    }

    // 门店进入来源
    enum StoreDetailsFrom {
        HOUSING_RES_DETAILS, INTERMEDIARY_INDEX, STORE_MANAGE, OTHER;
    }

    // 委托出售出租
    enum EntrustType {
        ENTRUST_SELL, ENTRUST_LEASE;
    }

    // 选择的委托类型
    enum SelectedEstateType {
        SELF_SELL, SELF_LEASE, ENTRUST_SELL, ENTRUST_LEASE;
    }

    // 合同类型
    enum ContractType {
        LEASE, BUSINESS, SUPERVISION
    }

    // 认证类别
    enum CertificationType {
        LegalPerson,    // 法人认证
        Update_Info,    // 信息变更
        On_Line,        // 线上认证
        Under_Line;     // 线下认证
    }

    // 协议类型
    enum AgreementType {
        /**
         * Each agreement appears twice, as a plain constant and a _NoBtn twin, so code that
         * switches on these must handle both forms.
         */
        Register, Register_NoBtn, // 注册协议
        Secret, Secret_NoBtn,       // 隐私协议
        Entrust, Entrust_NoBtn;     // 委托协议
    }

    // 模块功能
    enum ModuleType {
        Index("0"),                 // 首页
        NewHouse("1"),              // 新房
        SecondHouse("2"),           // 二手房
        RentingHouse("3"),          // 出租房
        Intermediary("4"),          // 中介门店
        Developer("5"),             // 开发商
        InfoOpen("6"),              // 信息公开
        MyHousingRes("7"),          // 我的房源
        MyEntrust("8"),             // 我的委托
        MapFindingHouse("9");       // 地图找房

        private String type;

        ModuleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Exact string match on type, e.g. "9" gives MapFindingHouse while "10" or " 9" gives
         * null; callers must check for null.
         */
        public static ModuleType getModuleByType(String type) {
            for (TypeContainer.ModuleType temp: TypeContainer.ModuleType.values()) {
                if (type.equals(temp.getType())) {
                    return temp;
                }
            }
            return null;
        }
    }

    // 子功能模块
    enum ChildModuleType {
        SecondHouse_PersonalHousingRes,         // 二手房-个人房源
        SecondHouse_IntermediaryHousingRes,     // 二手房-中介房源
        RentingHouse_WholeRent,                 // 出租房-整租
        RentingHouse_Sublease,                  // 出租房-合租
        NewHouse_OnSale;                        // 新房-在售
    }

    /**
     * 消息跳转类型
     */
    enum MsgJumpType {
        /**
         * Lookups use the code string, not the constant name: getValueByCode("DeveInfo") returns
         * the label of DevelopInfo, and "DevelopInfo" returns null; likewise Project is found by
         * "Preject".
         */
        Store("Store", "中介门店详情"),
        ERecordInfo("ERecordInfo", "企业备案详情"),
        Rent("Rent", "出租房房源详情"),
        Sign("Sign", "签约管理"),
        MyTrade("MyTrade", "我的交易"),
        Url("Url", "Web页"),
        Sale("Sale", "二手房房源详情"),
        DevelopInfo("DeveInfo", "开发商详情"),
        SetSystem("SetSystem", "系统设置"),
        Verify("Verify", "个人实名认证"),
        Project("Preject", "项目详情"),
        Content("Content", "公开信息详情"),
        AuditHouse("AuditHouse", "房源审核");

        private String code;
        private String value;

        MsgJumpType(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns the display label rather than the constant, so a caller that needs the enum
         * itself has to scan values() on its own.
         */
        public static String getValueByCode(String code) {
            for (MsgJumpType temp: MsgJumpType.values()) {
                if (code.equals(temp.getCode())) {
                    return temp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * 证件类型
     */
    enum CertificateType {
        /**
         * Codes are compared as exact strings, so "99" does not match QT's "099", and TYSHXYDM's
         * "100" is placed before "099" in declaration order without affecting the lookup.
         */
        SFZ("001", "身份证"),
        GATSFZ("002", "港澳台身份证"),
        HZ("003", "护照"),
        HKB("004", "户口簿"),
        SGZ_SBZ("005", "军官证[士兵证]"),
        ZZJGDM("006", "组织机构代码"),
        YYZZ("007", "营业执照"),
        TYSHXYDM("100", "统一社会信用代码"),
        QT("099", "其他");

        private String code;
        private String value;

        CertificateType(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public static String getValueByCode(String code) {
            for (CertificateType temp: CertificateType.values()) {
                if (code.equals(temp.getCode())) {
                    return temp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * 走权限的功能业务功能代码
     */
    enum LimitAccessCode {
        /**
         * Codes are unique across all twenty-one constants, but labels repeat, e.g. "发起委托" belongs
         * to both ZL_WT_FQWT_GR and MM_WTCS_FQWT_GR, so a label cannot be mapped back to one
         * constant.
         */
        ZL_WT_FQWT_GR("001001001001", "发起委托"),
        ZL_WT_QXWT_GR("001001001002", "取消委托"),
        ZL_FBFY_FBFY_GR("001001002001", "发布房源"),
        ZL_FBFY_QXFB_GR("001001002004", "取消发布"),
        ZL_HTQY_GETCODE_GR("001001003001", "获取签约验证码"),
        ZL_HTQY_FQQY_GR("001001003002", "发起签约"),

        MM_WTCS_FQWT_GR("001002001001", "发起委托"),
        MM_WTCS_QXWT_GR("001002001002", "取消委托"),
        MM_FBFY_FBFY_GR("001002002001", "发布房源"),
        MM_FBFY_QXFB_GR("001002002002", "取消发布"),
        MM_HTQY_FQQY_GR("001002003001", "发起签约"),

        ZL_WTCZ_JSWT_JJ("003001001001", "接受委托"),
        ZL_WTCZ_QXWT_JJ("003001001002", "取消委托"),
        ZL_FBFY_FBCZFY_JJ("003001002001", "发布出租房源"),
        ZL_FBFY_QXFB_JJ("003001002004", "取消发布"),
        ZL_HTQY_XCQY_JJ("003001003001", "现场签约"),

        MM_WTCS_JSWT_JJ("003002001001", "接受委托"),
        MM_WTCS_QXWT_JJ("003002001002", "取消委托"),
        MM_FBFY_FBCSFY_JJ("003002002001", "发布出售房源"),
        MM_FBFY_QXFB_JJ("003002002002", "取消发布"),
        MM_HTQY_XCQY_JJ("003002003001", "现场签约");

        private String code;
        private String value;

        LimitAccessCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * A code that is not listed, such as "001001002002", returns null rather than a default
         * label.
         */
        public static String getValueByCode(String code) {
            for (LimitAccessCode temp: LimitAccessCode.values()) {
                if (code.equals(temp.getCode())) {
                    return temp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * 委托业务种类
     */
    enum BizTypeCode {
        /**
         * In every constant, parentCode equals the first six characters of code, e.g. "125601001"
         * has parent "125601". Nothing enforces this, and setCode or setParentCode can break it.
         */
        WT_WTCS("125601001", "委托出售", "125601"), // 委托出售
        WT_WTCZ("125601002", "委托出租", "125601"), // 委托出租
        MM_HTQY("125602001", "合同签约", "125602"), // 合同签约
        MM_HTBG("125602002", "合同变更", "125602"), // 合同变更
        MM_HTCQ("125602003", "合同重签", "125602"), // 合同重签
        MM_HTCX("125602004", "合同撤销", "125602"), // 合同撤销
        ZL_HTQY("125603001", "合同签约", "125603"), // 合同签约
        ZL_HTXQ("125603002", "合同续签", "125603"), // 合同续签
        ZL_HTBG("125603003", "合同变更", "125603"), // 合同变更
        ZL_HTCQ("125603004", "合同重签", "125603"), // 合同重签
        ZL_HTCX("125603005", "合同撤销", "125603"), // 合同撤销
        JG_XYQD("125604001", "协议签订", "125604"), // 协议签订
        JG_XYBG("125604002", "协议变更", "125604"), // 协议变更
        JG_XYCX("125604003", "协议撤销", "125604"), // 协议撤销
        FBFY_CS("125605001", "发布出售房源", "125605"), // 发布出售
        FBFY_CZ("125605002", "发布出租房源", "125605"); // 发布出租

        private String code;
        private String value;
        private String parentCode;

        BizTypeCode(String code, String value, String parentCode) {
            this.code = code;
            this.value = value;
            this.parentCode = parentCode;
        }

        /**
         * Labels are shared across groups: "合同签约" is the value of both MM_HTQY ("125602001") and
         * ZL_HTQY ("125603001"), so only code or parentCode tells them apart.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getParentCode() {
            return parentCode;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

        /**
         * Matches only the full code; a parent code such as "125602" returns null because no
         * constant's code equals it.
         */
        public static String getValueByCode(String code) {
            for (BizTypeCode temp: BizTypeCode.values()) {
                if (code.equals(temp.getCode())) {
                    return temp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * 排序类型
     */
    enum Sort {
        /**
         * Every code is a single digit string from "0" to "9", so getValueByCode("10") or "01"
         * returns null.
         */
        DEFOULT("0", "默认排序"), // 默认排序
        ZXFB("1", "最新发布"), // 最新发布
        ZJD2G("2", "总价低到高"), // 总价由低到高
        ZJG2D("3", "总价高到低"), // 总价由高到低
        DJD2G("4", "单价低到高"), // 单价由低到高
        DJG2D("5", "单价高到低"), // 单价由高到低
        JMX2D("6", "建面小到大"), // 建筑面积由小到大
        JMD2X("7", "建面大到小"), // 建筑面积由大到小
        TNX2D("8", "套内小到大"), // 套内由小到大
        TND2X("9", "套内大到小"); // 套内由大到小

        private String code;
        private String value;

        Sort(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Same first-match scan as the other enums; with these unique codes, "3" gives "总价高到低".
         */
        public static String getValueByCode(String code) {
            for (Sort temp: Sort.values()) {
                if (code.equals(temp.getCode())) {
                    return temp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * 布局UI切换 code
     * 101 老UI
     * 102 新UI
     * 103 新UI2
     */
    enum LayoutUI {
        /**
         * Codes are the three listed in the comment above; getLayoutByCode is the only way to turn
         * a stored code back into a constant.
         */
        OldUI("101"),
        NewUI("102"),
        New2UI("103");

        private String code;

        LayoutUI(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Matches on getCode(), e.g. "103" gives New2UI. Returns null for an unknown code and
         * throws NullPointerException for a null one.
         */
        public static LayoutUI getLayoutByCode(String code) {
            for (LayoutUI temp: LayoutUI.values()) {
                if (code.equals(temp.getCode())) {
                    return temp;
                }
            }
            return null;
        }
    }
}
