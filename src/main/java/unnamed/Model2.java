package unnamed;

import java.util.Vector;

// 游戏模型数据类
public final class Model2 {
    public short[] vertexX;  // 顶点 X 坐标数组
    public short[] vertexY;  // 顶点 Y 坐标数组
    public short[] vertexZ;  // 顶点 Z 坐标数组
    public short[] normals;  // 法线数据数组
    public int[] colors;     // 顶点颜色数组
    public int[] texU;       // 纹理 U 坐标数组
    public int[] texV;       // 纹理 V 坐标数组
    public int[] faceIndices;    // 面索引数组
    public short[] faceFlags;    // 面标志数组
    /**
     * Each entry gives the vertex count of one face.
     */
    short[] faceCounts;      // 每个面的顶点数量
    boolean mirrored;        // 镜像标志
    /**
     * Every new model starts with an empty child list.
     */
    Vector children = new Vector();    // 子模型列表

    // 构造函数：创建模型数据容器
    protected Model2(boolean mirrored) {
        // 设置镜像标志
        this.mirrored = mirrored;
    }
}
