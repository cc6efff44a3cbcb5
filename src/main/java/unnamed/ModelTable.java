package unnamed;

// 模型查找表
public final class ModelTable {
    /**
     * Only the first count entries are in use.
     */
    static Model[] entries;   // 模型数组
    static int count;           // 模型数量
}
