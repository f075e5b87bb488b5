// Stand-in for the game SDK's order, sent with the pay events 7 and 8.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final float orderAmount;
    private final String payWayName;

    public OrderInfo(String orderId, float orderAmount, String payWayName) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWayName = payWayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public int describeContents() {
        return 0;
    }
}
