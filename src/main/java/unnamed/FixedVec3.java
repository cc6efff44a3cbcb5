/*
 * Stores a 3D vector as three long fixed-point components with 20 fraction bits, so the raw value
 * 1048576 (2^20) means 1.0, and mutates it in place for add, subtract, scale and normalize.
 * Products in scale, dot and cross either go through FixedMath.mul or multiply raw longs and shift
 * right by 20 to drop the extra fraction bits, while length and normalize rely on FixedMath.sqrt.
 * distanceTo and cross write into two static scratch vectors shared by every instance, so the next
 * such call overwrites the value left there.
 */
package unnamed;

// 定点数三维向量类
// 使用 long 类型表示 20 位小数精度的定点数：实际值 = 存储值 / 2^20
public final class FixedVec3 {
    static {
        // Runs once when the class is initialized, before the static scratch vectors further down
        // are created, because static initializers run in textual order.
        new MathTables();
    }
    
    // 三维向量分量（均为 long 类型定点数）
    public long xComp;
    public long yComp;
    public long zComp;
    
    // 默认构造函数：创建零向量
    public FixedVec3() {
    }
    
    // 构造函数：使用 x, y, z 分量初始化向量
    public FixedVec3(long xComp, long yComp, long zComp) {
        this.xComp = xComp;
        this.yComp = yComp;
        this.zComp = zComp;
    }
    
    // 拷贝构造函数：根据现有向量创建新向量
    public FixedVec3(FixedVec3 other) {
        this.xComp = other.xComp;
        this.yComp = other.yComp;
        this.zComp = other.zComp;
    }
    
    // 从另一个向量拷贝分量到当前向量
    public final void copyFrom(FixedVec3 other) {
        this.xComp = other.xComp;
        this.yComp = other.yComp;
        this.zComp = other.zComp;
    }
    
    // 设置向量的三个分量值
    public final void set(long xComp, long yComp, long zComp) {
        this.xComp = xComp;
        this.yComp = yComp;
        this.zComp = zComp;
    }
    
    // 计算向量的长度（欧几里得距离）
    private long length() {
        // Takes the square root of the summed squares through FixedMath.sqrt; normalize and
        // distanceTo both build on this result.
        long absX = Math.abs(this.xComp);
        long absY = Math.abs(this.yComp);
        long absZ = Math.abs(this.zComp);
        long sum = absX + absY + absZ;
        
        // 为避免平方和溢出，先按 (sum >> 31) + 1 缩小各分量
        if (sum > Integer.MIN_VALUE) {
            // The scale grows by one for each 2^31 in the absolute sum: a sum below 2^31 gives 1,
            // leaving the components unchanged, while a sum of 3·2^31 gives 4, so each component
            // is divided by 4 and the root is multiplied back by 4.
            long scale = (sum >> 31) + 1L;
            // Dividing the signed component is enough because squaring removes the sign; integer
            // division truncates, so a large scale costs precision in the returned length.
            absX = this.xComp / scale;
            absY = this.yComp / scale;
            absZ = this.zComp / scale;
            absX *= absX;
            absY *= absY;
            absZ *= absZ;
            long lenSq = absX + absY + absZ;
            // 缩小后求得的长度需要乘回缩放因子
            long result = FixedMath.sqrt(lenSq) * scale;
            return result;
        } else {
            // 不需要预缩放，直接计算
            long xSq = this.xComp * this.xComp;
            long ySq = this.yComp * this.yComp;
            long zSq = this.zComp * this.zComp;
            long lenSq = xSq + ySq + zSq;
            long result = FixedMath.sqrt(lenSq);
            return result;
        }
    }
    
    // 计算到另一个向量的距离
    public final long distanceTo(FixedVec3 other) {
        // The difference other − this goes into the shared scratchA, replacing whatever it held
        // before.
        scratchA.set(other.xComp - this.xComp, other.yComp - this.yComp, other.zComp - this.zComp);
        long distance = scratchA.length();
        return distance;
    }
    
    // 标量乘法：将向量每个分量乘以定点数标量
    public final void scale(long scalar) {
        // Scales in place by a fixed-point factor, so a scalar of 524288 (0.5) halves each
        // component.
        long absX = Math.abs(this.xComp);
        long absY = Math.abs(this.yComp);
        long absZ = Math.abs(this.zComp);
        long absScalar = Math.abs(scalar);
        long sum = absX + absY + absZ + absScalar;
        
        if (sum > Integer.MIN_VALUE) {
            // 需要缩放以防止溢出
            this.xComp = FixedMath.mul(this.xComp, scalar);
            this.yComp = FixedMath.mul(this.yComp, scalar);
            this.zComp = FixedMath.mul(this.zComp, scalar);
        } else {
            // 不需要缩放，直接乘法
            this.xComp *= scalar;
            this.yComp *= scalar;
            this.zComp *= scalar;
            
            // 整数右移 20 位以适应定点数表示
            this.xComp >>= 20;
            this.yComp >>= 20;
            this.zComp >>= 20;
        }
    }
    
    // 点积运算
    public final long dot(FixedVec3 other) {
        // Returns one fixed-point scalar; each per-axis product is brought back to 20 fraction
        // bits, either inside FixedMath.mul or by the single shift after summing.
        long absX1 = Math.abs(this.xComp);
        long absY1 = Math.abs(this.yComp);
        long absZ1 = Math.abs(this.zComp);
        long absX2 = Math.abs(other.xComp);
        long absY2 = Math.abs(other.yComp);
        long absZ2 = Math.abs(other.zComp);
        // 安全和 = 所有向量分量绝对值之和
        long result;
        long sum = absX1 + absY1 + absZ1 + absX2 + absY2 + absZ2;
        
        if (sum > Integer.MIN_VALUE) {
            // 需要缩放以防止点积计算中的溢出
            long dot1 = FixedMath.mul(this.xComp, other.xComp);
            long dot2 = FixedMath.mul(this.yComp, other.yComp);
            long dot3 = FixedMath.mul(this.zComp, other.zComp);
            result = dot1 + dot2 + dot3;
        } else {
            // 不需要缩放，直接计算
            long dot1 = this.xComp * other.xComp;
            long dot2 = this.yComp * other.yComp;
            long dot3 = this.zComp * other.zComp;
            long sumResult = dot1 + dot2 + dot3;
            
            // 调整结果：右移 20 位
            result = sumResult >> 20;
        }
        
        return result;
    }
    
    // 向量加法
    public final void add(FixedVec3 other) {
        this.xComp += other.xComp;
        this.yComp += other.yComp;
        this.zComp += other.zComp;
    }
    
    // 向量减法
    public final void subtract(FixedVec3 other) {
        this.xComp -= other.xComp;
        this.yComp -= other.yComp;
        this.zComp -= other.zComp;
    }
    
    // 向量归一化（单位化）
    public final void normalize() {
        // Divides each component by the length so the vector ends up with length 1.0, about
        // 1048576 raw.
        long length = this.length();
        
        if (length == 0L) {
            return;  // 零向量无法归一化
        } else {
            long absX = Math.abs(this.xComp);
            long absY = Math.abs(this.yComp);
            long absZ = Math.abs(this.zComp);
            long maxComponent = absX > absZ ? absX : absZ;
            maxComponent = maxComponent > absY ? maxComponent : absY;
            
            // Shifting 2^43 left by 20 reaches 2^63, past the long range, so larger components
            // take the divide-by-(length >> 20) path, which still yields component·2^20/length but
            // with coarser precision.
            if (maxComponent > 8796093022208L) {  // 2^43
                // 分量过大，左移 20 位会溢出，改为除以 (length >> 20)
                long xScaled = this.xComp;
                long zScaled = this.zComp;
                long yScaled = this.yComp;
                this.xComp = xScaled / (length >> 20);
                this.zComp = zScaled / (length >> 20);
                this.yComp = yScaled / (length >> 20);
            } else {
                // 分量较小，先左移 20 位再除以长度
                this.xComp <<= 20;
                this.zComp <<= 20;
                this.yComp <<= 20;
                this.xComp /= length;
                this.zComp /= length;
                this.yComp /= length;
            }
        }
    }
    
    // 临时向量，用于距离计算等临时运算
    private static FixedVec3 scratchA = new FixedVec3();
    private static FixedVec3 scratchB = new FixedVec3();
    
    // 向量叉积，结果写入共享的临时向量并返回
    public final FixedVec3 cross(FixedVec3 other) {
        // Computes this × other as (y·z' − z·y', z·x' − x·z', x·y' − y·x'); the returned scratchB
        // is overwritten by the next cross call on any vector, so a caller keeping it must copy it
        // with the copy constructor or copyFrom.
        long absX1 = Math.abs(this.xComp);
        long absY1 = Math.abs(this.yComp);
        long absZ1 = Math.abs(this.zComp);
        long absX2 = Math.abs(other.xComp);
        long absY2 = Math.abs(other.yComp);
        long absZ2 = Math.abs(other.zComp);
        // 安全和 = 所有向量分量绝对值之和
        // 用于确定是否需要预缩放以防止叉积计算中的溢出
        long safeSum = absX1 + absY1 + absZ1 + absX2 + absY2 + absZ2;
        
        long crossX, crossY, crossZ;
        if (safeSum > Integer.MIN_VALUE) {
            // 需要缩放以防止叉积计算中的溢出
            long xProd1 = FixedMath.mul(this.yComp, other.zComp);
            long xProd2 = FixedMath.mul(this.zComp, other.yComp);
            crossX = xProd1 - xProd2;
            
            long yProd1 = FixedMath.mul(this.zComp, other.xComp);
            long yProd2 = FixedMath.mul(this.xComp, other.zComp);
            crossY = yProd1 - yProd2;
            
            long zProd1 = FixedMath.mul(this.xComp, other.yComp);
            long zProd2 = FixedMath.mul(this.yComp, other.xComp);
            crossZ = zProd1 - zProd2;
        } else {
            // 不需要预缩放
            // 计算叉积分量：this.yComp * other.zComp - this.zComp * other.yComp 等
            crossX = this.yComp * other.zComp;
            long xProd2 = this.zComp * other.yComp;
            crossX -= xProd2;
            crossX >>= 20;
            
            crossY = this.zComp * other.xComp;
            long yProd2 = this.xComp * other.zComp;
            crossY -= yProd2;
            crossY >>= 20;
            
            crossZ = this.xComp * other.yComp;
            long zProd2 = this.yComp * other.xComp;
            crossZ -= zProd2;
            crossZ >>= 20;
        }
        
        scratchB.set(crossX, crossY, crossZ);
        return scratchB;
    }
}
