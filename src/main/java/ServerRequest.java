/**
 * ServerRequest - Nội dung gửi lên server: mã dịch vụ, số QQ và điểm.
 */
public final class ServerRequest {
    /** Mã dịch vụ */
    public String code;
    /** Số QQ, null khi chỉ thanh toán */
    public String number = null;
    /** Điểm gửi lên, null khi chỉ thanh toán */
    public String score = null;

    /** Request thanh toán */
    public ServerRequest(String code) {
        // number and score stay null, which Battle takes as a payment with no score fields.
        this.code = code;
    }

    /** Request gửi điểm */
    public ServerRequest(String code, String number, String score) {
        // Battle checks only number, so a non-null number sends score too.
        this.code = code;
        this.number = number;
        this.score = score;
    }
}
