package unnamed;

// Counter —— 简单的整数计数器
public final class Counter {
    public int counter;  // 计数器数值

    public Counter() {
        // A new counter always starts at zero.
        this.counter = 0;
    }
}
