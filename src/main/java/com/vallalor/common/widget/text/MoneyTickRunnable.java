/*
 * One tick of MoneyEditText's count-up. It adds step to currentMoney, clamps the result at
 * targetMoney, and shows it via setText, which also updates money. It reposts itself after 15 ms
 * until the target is reached.
 */
package com.vallalor.common.widget.text;

class MoneyTickRunnable implements Runnable {
    final MoneyEditText moneyEditText;

    MoneyTickRunnable(MoneyEditText moneyEditText) {
        this.moneyEditText = moneyEditText;
    }

    @Override
    public void run() {
        moneyEditText.currentMoney += moneyEditText.step;
        if (moneyEditText.currentMoney > moneyEditText.targetMoney) {
            moneyEditText.currentMoney = moneyEditText.targetMoney;
        }
        moneyEditText.setText(String.valueOf(moneyEditText.currentMoney));
        if (moneyEditText.currentMoney != moneyEditText.targetMoney) {
            moneyEditText.handler.postDelayed(moneyEditText.animRunnable, 15);// 15毫秒执行一次
        }
    }
}
