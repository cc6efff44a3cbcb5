/*
 * Runs one SMS purchase for one of four items, chosen by index, as a state machine driven by
 * render: state 0 asks for confirmation, 1 waits while SmsSender sends, 2 shows the result, 3 asks
 * whether to give up, and 4 offers to send the remaining messages. The constructor asks QQSMS for
 * a fee mode and builds the destination number and message text. SmsSender receives this screen,
 * and onResult counts the sent messages in the save data, stores them and grants the item once
 * enough are sent. Leaving sets finished and MainCanvas.nextState.
 */
package unnamed;

import com.qq.sms.QQSMS;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen {
    private int index;              // 购买项索引（0=关卡, 1=特殊道具, 2=特殊技能, 3=金钱）
    private int state;              // 当前状态：0=确认购买, 1=发送中, 2=结果, 3=放弃发送, 4=追加发送
    public boolean finished;        // 购买流程是否结束

    private QQSMS sms;              // 短信计费接口
    /**
     * Set from QQSMS.getFeeMode; only 0 and 1 change the number and text, and any other value
     * keeps the defaults of the two fields below.
     */
    private int feeMode;            // 资费模式（0 或 1）
    private SmsSender smsSender;    // 短信发送管理器
    private String[] messages;      // 对话框提示文本数组（用于显示费用信息）
    /**
     * Cleared only when fee mode 1 gets no fee code; state 0 then jumps straight to a failed
     * result without sending.
     */
    private boolean canSend = true; // 是否允许发送短信
    private boolean purchased;      // 购买是否成功

    private String phoneNumber = "123456789";   // 短信目标号码
    private String sendText = "发送";            // 短信内容

    // 各购买项的总信息费（元）
    private static int[] defaultCounts = new int[]{4, 2, 2, 2};
    // 各购买项每条短信的资费（元）
    public static int[] counts = new int[]{4, 2, 2, 2};
    // 各购买项需要发送的短信条数
    public static int[] requiredCounts = new int[]{1, 1, 1, 1};
    // 各购买项对应的计费码 ID
    private static int[] feeCodeIds = new int[]{1, 2, 3, 4};
    // 特殊道具购买成功标志
    public static boolean musicUnlocked;

    // 各购买项描述文本
    private static String[] descriptions = new String[]{
        "吉尔被恶人绑架，斯麦尔面对绝境，能否顺利过关，险象环生。付费后本功能将开启，直至您卸载游戏。",
        "世界反恐组织提供的防暴警车！同时拥有最快的速度，灵巧的转向和最强劲的液氮收集装置。",
        "想要挑战一个又一个的对手么？想要进行一场又一场刺激的生死决斗么？",
        "想要获取更多的金币打造出更精致、极品的赛车？立刻获得20000金钱，再也不用为了打造赛车去周而复始参加比赛！"
    };

    // 构造购买屏幕：根据购买类型初始化 SMS 参数
    public PurchaseScreen(int i) {
        this.index = i;
        this.sms = null;
        this.sms = new QQSMS(GameCore.midlet);
        // 获取资费模式
        this.feeMode = this.sms.getFeeMode();
        if (this.feeMode == 0) {
            // 资费模式 0：调整短信条数与单价，并拼接短信指令
            requiredCounts = new int[] {2, 1, 1, 1};
            counts = new int[]{2, 2, 2, 2};
            // Element 0 is the command prefix that starts the message text, and element 1 is the
            // destination number.
            String[] smsInfo = this.sms.requestSMS(2);
            this.phoneNumber = smsInfo[1];
            String itemCode = "";
            String productCode = "";
            // Each item maps to a product code and an item code that go near the end of the
            // message; for item 0 both are 01.
            switch(this.index) {
                case 0:
                    productCode = "01";
                    itemCode = productCode;
                    break;
                case 1:
                    productCode = "10";
                    itemCode = "02";
                    break;
                case 2:
                    productCode = "04";
                    itemCode = "03";
                    break;
                case 3:
                    productCode = "06";
                    itemCode = "04";
                default:
                    break;
            }

            // Space-separated fields: the prefix, fixed tokens, the channel, term and QQ values
            // from QQSMS, then the two codes chosen above.
            this.sendText = new StringBuffer().append(smsInfo[0]).append(" ").append("PID_PLACEHOLDER").append(" ").append("FID_PLACEHOLDER").append(" ").append("SKU_PLACEHOLDER").append(" ").append(this.sms.getChannelFirst()).append(" ").append(this.sms.getChannelSecond()).append(" ").append(this.sms.getInterChannel()).append(" ").append(this.sms.getTerm()).append(" ").append(this.sms.getQQ()).append(" ").append(productCode).append(" ").append(itemCode).append(" ").append("SKU_PLACEHOLDER").toString();
        } else if (this.feeMode == 1) {
            // 资费模式 1：获取单条计费码
            String[] feeCode;
            // The fee code id comes from feeCodeIds, so item 2 asks for code 3; element 0 of the
            // reply is the text and element 1 the number.
            if ((feeCode = this.sms.getDoFeeCode(feeCodeIds[this.index], 1)) != null) {
                this.sendText = feeCode[0];
                this.phoneNumber = feeCode[1];
                this.canSend = true;
            } else {
                this.canSend = false;
                this.purchased = false;
            }
        }

        // Resumes a multi-message purchase: with item 0 needing 2 messages and smsSent[0] already
        // 1, the screen opens in state 4 instead of showing the full description.
        if (requiredCounts[this.index] > 1 && MainCanvas.saveData.smsSent[this.index] != 0) {
            this.setState(4);
        } else {
            this.setState(0);
        }
    }

    // 渲染购买流程 UI 并处理按键
    public final void render(Graphics g, int keys) {
        // Drawing comes first and key handling second, both keyed on the state at entry; an
        // unknown state draws nothing and returns.
        switch(this.state) {
            case 0:
                drawDialog(g, descriptions[this.index], this.messages, "确定", "取消");
                break;
            case 1:
                // No keys are handled in this state; only onResult moves the screen out of it.
                drawDialog(g, "正在发送短信，请稍候……", null, "", "");
                break;
            case 2:
                if (this.purchased) {
                    drawDialog(g, "订购成功", null, "确定", "");
                } else {
                    drawDialog(g, "订购失败", null, "", "返回");
                }
                break;
            case 3:
                String prompt = "是否放弃发送?";
                if (this.index == 0) {
                    prompt = "是否放弃发送，返回主菜单？";
                }

                drawDialog(g, prompt, null, "是", "否");
                break;
            case 4:
                drawDialog(g, null, this.messages, "确定", "取消");
                break;
            default:
                return;
        }

        switch(this.state) {
            case 0:
                if ((keys & 4194304) != 0) {
                    GameCore.clearKeys();
                    // Without a fee code, the result screen appears with purchased still false, so
                    // it reads as failed.
                    if (!this.canSend) {
                        this.setState(2);
                    } else {
                        this.setState(1);
                        // A new SmsSender per attempt receives this screen along with the item
                        // index, number and text; the state stays 1 until onResult runs.
                        this.smsSender = new SmsSender();
                        this.smsSender.send(this, this.index, this.phoneNumber, this.sendText);
                    }
                }

                if ((keys & 8388608) != 0) {
                    GameCore.clearKeys();
                    this.setState(3);
                    return;
                }
                break;
            case 2:
                if (this.purchased) {
                    // This mask covers the 4194304 bit used for confirmation elsewhere plus one
                    // more bit, so either key accepts the result.
                    if ((keys & 4259840) != 0) {
                        GameCore.clearKeys();
                        switch(this.index) {
                            case 0:
                                this.finished = true;
                                MainCanvas.nextState = -1;
                                return;
                            case 1:
                                // Keeps nextState 13 if it is already set; otherwise the target
                                // becomes state 31.
                                if (MainCanvas.nextState != 13) {
                                    MainCanvas.nextState = 31;
                                }
                                this.finished = true;
                                return;
                            case 2:
                                MainCanvas.nextState = 30;
                                this.finished = true;
                                return;
                            case 3:
                                MainCanvas.nextState = 31;
                                this.finished = true;
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }

                // After a failure, this mask covers the 8388608 bit plus one more bit and leads to
                // the give-up prompt.
                if ((keys & 10485760) != 0) {
                    GameCore.clearKeys();
                    this.setState(3);
                    return;
                }
                break;
            case 3:
                if ((keys & 4259840) != 0) {
                    GameCore.clearKeys();
                    switch(this.index) {
                        case 0:
                            // Giving up on item 0 releases the game through MainCanvas.releaseGame
                            // and goes to state 6; for the other items, the yes branch matches the
                            // success exits.
                            MainCanvas.nextState = 6;
                            MainCanvas.releaseGame();
                            this.finished = true;
                            break;
                        case 1:
                            if (MainCanvas.nextState != 13) {
                                MainCanvas.nextState = 31;
                            }
                            this.finished = true;
                            break;
                        case 2:
                            MainCanvas.nextState = 30;
                            this.finished = true;
                            break;
                        case 3:
                            MainCanvas.nextState = 31;
                            this.finished = true;
                            break;
                        default:
                            break;
                    }
                }

                if ((keys & 10485760) != 0) {
                    GameCore.clearKeys();
                    // Declining to give up returns to state 4 when part of a multi-message
                    // purchase is already sent, and to the full confirmation otherwise.
                    if (requiredCounts[this.index] > 1 && MainCanvas.saveData.smsSent[this.index] != 0) {
                        this.setState(4);
                        return;
                    }
                    this.setState(0);
                    return;
                }
                break;
            case 4:
                if ((keys & 4194304) != 0) {
                    GameCore.clearKeys();
                    this.setState(1);
                    this.smsSender = new SmsSender();
                    this.smsSender.send(this, this.index, this.phoneNumber, this.sendText);
                }

                if ((keys & 10485760) != 0) {
                    GameCore.clearKeys();
                    this.setState(3);
                }
                break;
            default:
                break;
        }
    }

    // 绘制购买确认对话框
    private static void drawDialog(Graphics g, String text, String[] lines, String leftLabel, String rightLabel) {
        // Default layout uses a 10-pixel top, 5-pixel side margins and a 130-pixel text box; the
        // 360-wide layout uses 50, 20 and 240, so the wrapped text is 320 pixels wide and the
        // lines below start at y 290.
        int top = 10;
        int margin = 5;
        int textHeight = 130;
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(16750950);
        if (MainCanvas.screenWidth == 360) {
            top = 50;
            margin = 20;
            textHeight = 240;
        }

        if (text != null) {
            DrawUtil.drawWrappedText(g, margin, top, MainCanvas.screenWidth - margin * 2, textHeight, text, 20);
        }

        int lineHeight;
        int lineY;
        if (lines != null) {
            Font font = Font.getFont(0, 0, 8);
            lineHeight = font.getHeight();
            // Extra lines start right below the text box, centered and spaced one font height plus
            // one pixel apart.
            lineY = top + textHeight;
            g.setColor(16777215);

            for(int k = 0; k < lines.length; ++k) {
                g.drawString(lines[k], MainCanvas.screenWidth / 2, lineY, 17);
                lineY += lineHeight + 1;
            }
        }

        g.setColor(16750950);
        g.drawString(leftLabel, 0, MainCanvas.screenHeight, 36);
        g.drawString(rightLabel, MainCanvas.screenWidth, MainCanvas.screenHeight, 40);
    }

    // 短信发送完成回调：处理发送结果，判断购买是否成功
    public final void onResult(int sentCount) {
        // A report of zero sent messages fails the attempt without touching the saved counts.
        if (sentCount == 0) {
            this.purchased = false;
            this.setState(2);
        } else {
            // Counts accumulate in the save data and are written through AssetStore.put under key
            // 14 at once, before checking whether the purchase is complete.
            MainCanvas.saveData.smsSent[this.index] = MainCanvas.saveData.smsSent[this.index] + sentCount;
            AssetStore.put("ff7_data", 14, MainCanvas.saveData.smsSent);
            if (MainCanvas.saveData.smsSent[this.index] >= requiredCounts[this.index]) {
                this.purchased = true;
                this.setState(2);
            } else {
                this.setState(4);
            }
        }

        // Only reaching the required count grants anything; a partial send leaves the screen in
        // state 4 with no reward.
        if (!this.purchased) {
            return;
        }

        // 根据不同购买类型授予奖励
        switch(this.index) {
            case 0:
                // 购买关卡：无额外奖励
                break;
            case 1:
                // 购买特殊道具：最后一个元素记录数量，将道具 6 追加到列表中
                byte itemCount = MainCanvas.saveData.carsUnlocked[MainCanvas.saveData.carsUnlocked.length - 1];
                MainCanvas.saveData.carsUnlocked[itemCount] = 6;
                // Also sets the first stage index to 6, then saves the list under key 1 and sets
                // musicUnlocked.
                MainCanvas.stageIndices[0] = 6;
                MainCanvas.saveData.carsUnlocked[MainCanvas.saveData.carsUnlocked.length - 1]++;
                AssetStore.put("ff7_data", 1, MainCanvas.saveData.carsUnlocked);
                musicUnlocked = true;
                break;
            case 2:
                // 购买特殊技能：解锁最后 GameState.defaultLimit 项
                for(int k = 0; k < GameState.defaultLimit; ++k) {
                    // Unlocks the last defaultLimit tracks: with trackCount 10 and defaultLimit 3,
                    // indices 7, 8 and 9 are set to 1.
                    MainCanvas.saveData.trackUnlocked[MainCanvas.saveData.trackCount - GameState.defaultLimit + k] = 1;
                }

                AssetStore.put("ff7_data", 3, MainCanvas.saveData.trackUnlocked);
                break;
            case 3:
                // 购买 2 万金钱：增加玩家金钱
                MainCanvas.saveData.gold += 20000;
                // Capped at 999999: 985000 plus 20000 gives 1005000, which is stored as 999999.
                if (MainCanvas.saveData.gold >= 999999) {
                    MainCanvas.saveData.gold = 999999;
                }

                AssetStore.store("ff7_data", 8, MainCanvas.saveData.gold);
        }

    }

    // 设置购买流程状态，并更新对话框提示文本
    private void setState(int newState) {
        DrawUtil.scrollOffset = 0;
        this.state = newState;
        // State 0 text takes the total fee from defaultCounts, which fee mode 0 leaves unchanged,
        // plus the message count and per-message price; in fee mode 0, item 0 shows 4 yuan total,
        // 2 messages, 2 yuan each.
        if (newState == 0) {
            int item = this.index;
            int pricePerMessage = counts[item];
            int totalFee = defaultCounts[item];
            int messageCount = requiredCounts[item];
            String serviceName = null;
            switch(this.index) {
                case 0:
                    serviceName = "购买关卡";
                    break;
                case 1:
                    serviceName = "购买特殊道具";
                    break;
                case 2:
                    serviceName = "购买特殊技能";
                    break;
                case 3:
                    serviceName = "购买金钱";
            }

            this.messages = new String[]{new StringBuffer().append("只需").append(totalFee).append("元信息费").toString(), new StringBuffer().append("需发送").append(messageCount).append("条短信").toString(), new StringBuffer().append(pricePerMessage).append("元/条(不含通信费)").toString(), new StringBuffer().append("是否需要此").append(serviceName).append("服务？").toString()};
        } else if (newState == 4) {
            // State 4 text shows sent and remaining messages: required 2 with 1 sent gives 1
            // remaining.
            int sent = MainCanvas.saveData.smsSent[this.index];
            int required = requiredCounts[this.index];
            this.messages = new String[]{new StringBuffer().append("已成功发送").append(sent).append("条短信").toString(), new StringBuffer().append("还需发送").append(required - sent).append("条，是否发送？").toString()};
        }

    }
}
