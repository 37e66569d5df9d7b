package app.sdk.core.api;

/**
 * An error answer of the VK API. For a captcha (error 14) it carries the captcha's id and image and
 * the request that has to be sent again with the answer.
 */
public class ApiError {
    /**
     * A failed image load passes an ApiError with all three fields null.
     */
    public String captchaSid;
    public String captchaImageUrl;
    public ApiRequest request;
}
