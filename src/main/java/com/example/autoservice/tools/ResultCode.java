/*
 * Enumerates result codes, each constant pairing a numeric code with a Chinese message; every
 * category starts at a multiple of ten thousand plus one (parameters 10001, user 20001, up to
 * activation codes 80001), and SUCCESS is 1.
 */
package com.example.autoservice.tools;

public enum ResultCode {


    /**
     * 通用
     */
    SUCCESS(1,"成功"),
    /** 参数错误： 10001-19999 */
    PARAM_IS_INVALID(10001, "参数无效"),
    PARAM_IS_BLANK(10002, "参数为空"),
    PARAM_TYPE_BIND_ERROR(10003, "参数类型错误"),
    PARAM_NOT_COMPLETE(10004, "参数缺失"),

    PARAM_VERIFICATION_CODE_EXPIRED(10005,"验证码已失效"),
    PARAM_VERIFICATION_CODE_INVALID(10006,"验证码不正确"),
    /** user error： 20001-29999*/
    USER_NOT_LOGGED_IN(20001, "用户未登录"),
    USER_LOGIN_ERROR(20002, "账号不存在或密码错误"),
    USER_ACCOUNT_FORBIDDEN(20003, "账号已被禁用"),
    USER_NOT_EXIST(20004, "用户不存在"),
    USER_HAS_EXISTED(20005, "用户已存在"),
    USER_NICK_NAME_HAS_EXISTED(20006,"昵称已被使用"),
    USER_TOKEN_INVALID(20007,"登录token验证失败"),



    /**
     * 业务错误 指定问题错误 ：30001-39999
     */
    SPECIFIED_QUESTIONED_USER_NOT_EXIST(30001, "某业务出现问题"),



    /**
     * 服务器内部错误 40001-49999
     */
    SYSTEM_INNER_ERROR(40001, "系统繁忙，请稍后重试"),


    /**
     * 数据错误 50001-59999
     */
    RESULE_DATA_NONE(50001, "数据未找到"),
    DATA_IS_WRONG(50002, "数据有误"),
    DATA_ALREADY_EXISTED(50003, "数据已存在"),


    /**
     * 接口错误 60001-69999
     */
    INTERFACE_INNER_INVOKE_ERROR(60001, "内部系统接口调用异常"),
    INTERFACE_OUTTER_INVOKE_ERROR(60002, "外部系统接口调用异常"),
    INTERFACE_FORBID_VISIT(60003, "该接口禁止访问"),
    INTERFACE_ADDRESS_INVALID(60004, "接口地址无效"),
    INTERFACE_REQUEST_TIMEOUT(60005, "接口请求超时"),
    INTERFACE_EXCEED_LOAD(60006, "接口负载过高"),

    /**
     * 权限错误 70001-79999
     */
    PERMISSION_NO_ACCESS(70001,"无访问权限"),

    /**
     * 业务错误
     */
    CDK_NONE(80001,"激活码不正确"),
    CDK_USED(80002, "激活码已被使用"),
    CDK_AMOUNT_WRONG(80003,"激活码对应的价格不正确"),
    CDK_USED_BY_SELF(80004,"激活码已被当前设备使用");

    /**
     * Public and not final, so callers read code and message directly, and assigning either
     * changes it for that constant everywhere it is used.
     */
    public Integer code;
    public String message;

    private ResultCode(Integer code,String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Gives the constant's name, such as USER_NOT_EXIST, rather than its code or message, so
     * string concatenation and logging show the identifier; read message for display text.
     */
    @Override
    public String toString() {
        return name();
    }

}
