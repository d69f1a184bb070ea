/*
 * Tracks the player's money and score. Tower purchases, upgrades and sales, and enemy kills, move
 * money by the costs and rewards that Tower and Enemy report.
 */
package defense;

public class Player {
	public static final int MAX_TOWERS = 4;
	int money;
	int score;
	int countTowers = 0;

	public void getMoneyFrom(final Tower workingTower) {
		money += workingTower.getCost();
	}

	public void sellTower(final Tower workingTower) {
		// The refund is 75% with integer division: a cost of 30 gives 2250/100 = 22.
		money += workingTower.getCost() * 75 / 100;
	}

	/**
	 * Only checks the balance; buyTower performs the deduction.
	 */
	public boolean cannotBuyTower(final Tower newTower) {
		return money < newTower.getCost();
	}

	public boolean cannotUpgradeTower(final Tower newTower) {
		return money < newTower.getUpgradeCost();
	}

	public void buyTower(final Tower newTower) {
		money -= newTower.getCost();
	}

	public void payTowerUpgrade(final Tower curTower) {
		money -= curTower.getUpgradeCost();
	}

	public void earnFrom(final Enemy enemy) {
		money += enemy.getGold();
		score += enemy.getScore();
	}
}
