/*
 * Runs a modal purchase-style menu that offers one of several unlocks, waits for a background
 * Battle to finish and records the outcome in an 8-byte save record. Each show method sets the
 * message, a mode (which offer) and state 1, then displays OK and cancel. commandAction stores the
 * pressed command in cmd, and the run loop polls it every 300 ms through update, which walks the
 * states: 1 waits for a choice, 2 waits for the battle result, 3 waits for a final key. Record 1
 * of store "dream2_qq" holds a short level at bytes 0–1, flag A at byte 2, a per-player bit mask
 * at byte 3, and flags B, D, E and C at bytes 4–7. Each write patches only its own bytes and
 * leaves the rest as stored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveMenu extends Form
	implements Runnable, CommandListener
{

	/**
	 * Screen restored by returnToScreen when the menu closes; its engine is resumed at the same
	 * time.
	 */
	private GameContext gameContext;
	private Command okCommand;
	private Command cancelCommand;
	private StringItem message;
	/**
	 * Pending key from commandAction: 0 none, 1 OK, 2 cancel. update reads it and clears it, so a
	 * press is acted on once, and only the last press between two polls counts.
	 */
	private int cmd;
	/**
	 * Menu phase driving update: -1 idle (nothing happens), 1 waiting for OK or cancel, 2 waiting
	 * for the battle to finish, 3 showing the final message.
	 */
	private int state;
	/**
	 * Bit index into save byte 3 for the player named by showLevelUnlockForPlayer; -1 means no
	 * player, and updateRemindFlag is skipped.
	 */
	private int remindPlayerId;
	/**
	 * Battlefield used by modes 4 and 5; only showRestoreHp and showUpgradeHero set it.
	 */
	Battlefield bf;
	private Hero hero;
	/**
	 * Loop flag for run; stop clears it, and reset sets it again.
	 */
	public boolean running;
	/**
	 * Offer selector, 1 to 9, set by the show methods; it chooses the cost in getCost and the
	 * reward in applyReward. reset leaves it at -1, which costs 0 and applies no reward.
	 */
	public int mode;
	private ServerRequest request;
	/**
	 * Created on each OK in state 1 and polled by applyReward through its finished and result
	 * fields.
	 */
	Battle battle;

	/**
	 * Commands and the message item are created here but are not added to the form until a show
	 * method runs. Because state starts at -1, the run loop does nothing until then.
	 */
	public SaveMenu(GameContext context)
	{
		super("");
		gameContext = null;
		okCommand = null;
		cancelCommand = null;
		message = null;
		cmd = 0;
		state = -1;
		remindPlayerId = -1;
		hero = null;
		running = true;
		mode = 0;
		request = null;
		battle = null;
		bf = null;
		initCommands();
		gameContext = context;
		// One request object is shared by every Battle this menu creates.
		request = new ServerRequest("011");
		reset();
	}

	/**
	 * Polls update every 300 ms until running is cleared. An exception ends the loop for good,
	 * because the catch is outside the while.
	 */
	public final void run()
	{
		try {
			while(running) {
				update();
				sleep(300L);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps the calling thread; an interrupt is printed and the method returns early instead of
	 * propagating.
	 */
	public static void sleep(long l)
	{
		try {
			Thread.sleep(l);
		}
		catch(InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}

	private void stop()
	{
		running = false;
	}

	/**
	 * Takes the pending command and clears it before dispatching, so a key pressed during a long
	 * step is kept for the next poll rather than lost. In state 2 the command is discarded, so
	 * keys pressed while the battle runs have no effect.
	 */
	private void update()
	{
		int i = cmd;
		cmd = 0;
		switch(state) {
		case 3: // '\003'
			onExit(i);
			return;

		case 2: // '\002'
			applyReward();
			return;

		case 1: // '\001'
			handleAction(i);
			break;
		}
	}


    private void initCommands()
    {
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("H\u1ee7y b\u1ecf", Command.BACK, 1);
        message = new StringItem("", "", 0);
        setCommandListener(this);
    }

	/**
	 * Runs on the UI thread and only records the choice; all work happens later on the polling
	 * thread in update. Any other command leaves cmd unchanged.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == okCommand) {
			cmd =1;
			return;
		}
		if(command == cancelCommand) {
			cmd =2;
			return;
		}

	}

	/**
	 * Sets running but does not start a thread; it also clears mode, so each show method assigns
	 * mode after calling it.
	 */
	private void reset()
	{
		running = true;
		mode = -1;
	}

	/**
	 * Only state 1 reaches this method. A value of 0 (no key since the last poll) falls to the
	 * default case and changes nothing.
	 */
	private void handleAction(int i)
	{
		switch(i) {
		case 2: // '\002'
			stop();
			returnToScreen();
			break;

		case 1: // '\001'
			// The cost comes from the current mode. Example: mode 9 with a stored level of 150
			// gives 400 - 150 = 250.
			int cost = getCost(mode);
			battle = new Battle(request, cost);
			battle.start();
			// The state moves to 2 before the waiting text is shown, so the next poll starts
			// checking the battle. The form is rebuilt without its items but keeps its commands,
			// and any press made meanwhile is discarded by update.
			state = 2;

			message.setText("Nhom Demo...");
			showMessage();
			SaveMenu.sleep(300L);
			return;

	    default:
			break;
		}
	}

    /**
     * Closing the level-10 offer (mode 2) while flag A is still unset sets flag B and marks the
     * player's bit in byte 3. Then the game screen is shown again and the pause flag is cleared
     * before the engine resumes.
     */
    private void returnToScreen()
    {
    	if(mode == 2 && !isUnlockedA())
        {
			saveUnlockB(true);
        	if(remindPlayerId != -1)
        		updateRemindFlag(remindPlayerId);
        }
        // setCurrent takes a Displayable, so gameContext is handed over as the next screen.
        Display.getDisplay(GameMIDlet.instance).setCurrent(gameContext);
        GameContext.paused = false;
        gameContext.engine.resume();
    }

    /**
     * Any key, OK or cancel, closes the menu from the final message; a poll with no key keeps it
     * open.
     */
    private void onExit(int i)
    {
    	if(i != 0) {
    		stop();
    		returnToScreen();
    	}
    }

    /**
     * Maps a mode to the amount passed to Battle. Example: mode 6 gives 200 and mode 4 gives 100.
     * Mode 9 charges 400 less the stored level, so a stored 400 gives 0. Unknown modes, including
     * -1, give 0.
     */
    private int getCost(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            return 400;

        case 2: // '\002'
        case 3: // '\003'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            return 200;

        case 4: // '\004'
        case 5: // '\005'
            return 100;

        case 9: // '\t'
            return 400 - readSavedLevel();

        case 0: // '\0'
        default:
            return 0;
        }
    }

    /**
     * Returns at once until the battle reports finished, so the run loop calls it every 300 ms
     * while state stays 2. A positive result first grants the reward for the mode. The second
     * switch then picks the text: a failure goes back to state 1 with OK and cancel so the player
     * can retry, and a finished offer goes to state 3 with OK only.
     */
    private void applyReward()
    {
        if(!battle.finished)
        	return;
        int level = battle.result;
        if(level > 0)
            switch(mode)
            {
            case 2: // '\002'
                saveUnlockA();
                saveUnlockB(false);
                break;

            case 1: // '\001'
            case 9: // '\t'
                // The result is added to the stored level. Example: stored 200 and result 200
                // store 400, which isActivated then reports as true.
                saveLevel(level + readSavedLevel());
                break;

            case 3: // '\003'
                // Gold is clamped to 99999 after the addition. Example: 97000 + 5000 becomes
                // 99999.
                Hero.gold += 5000;
                if(Hero.gold >= 99999)
                	Hero.gold = 99999;
                break;

            case 4: // '\004'
                // Only living units in row 0 are refilled to their maximum hp and mp; empty slots
                // and units at 0 hp are skipped.
                for(int i = 0; i < bf.units[0].length; i++)
                    if(bf.units[0][i] != null && bf.units[0][i].hp > 0)
                    {
                        bf.units[0][i].hp = bf.units[0][i].maxHp;
                        bf.units[0][i].mp = bf.units[0][i].maxMp;
                    }
                break;

            case 5: // '\005'
                bf.upgradeSkill(hero, false);
                break;

            case 6: // '\006'
                saveUnlockD();
                break;

            case 7: // '\007'
                saveUnlockE();
                break;

            case 8: // '\b'
                saveUnlockC();
                break;

            default:
            	break;
            }

        switch(mode)
        {
	    default:
	        break;

        case 1: // '\001'
        case 9: // '\t'
            {
                // The level is read again after saveLevel, so it includes this round's result.
                int saved = readSavedLevel();
                // Reaching 400 ends the flow: the break falls through to state 3 with OK only.
                if(saved >= 400)
                {
                    message.setText("Xong! Ng\u01b0\u01a1\u0300i crack portal.example Nhom, Demo");
                    break;
                }
                // A positive result below 400 asks for another OK and stays in state 1. After a
                // failure the retry text depends on whether the stored level is exactly 200.
                if(level > 0)
                    message.setText("\u0110\u1ec3 truy c\u1eadp v\u00e0o, \u00e2\u0301n OK m\u1ed9t l\u1ea7n n\u1eefa!");
                else if(saved == 200)
                    message.setText("Ti\u1ec1n chi\u1ebft kh\u1ea5u th\u1ea5t b\u1ea1i, b\u1ea1n n\u00ean c\u0169ng c\u00f3 hai nh\u00e2n d\u00e2n t\u1ec7 \u0111\u1ec3 k\u00edch ho\u1ea1t t\u1ea5t c\u1ea3 c\u00e1c tr\u1ea1m ki\u1ec3m so\u00e1t, b\u1ea1n c\u1ea7n ph\u1ea3i g\u1eedi m\u1ed9t tin nh\u1eafn, 2 nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i b\u00e1o (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), g\u1eedi l\u1ea1i kh\u00f4ng?");
                else
                    message.setText("Ti\u1ec1n chi\u1ebft kh\u1ea5u th\u1ea5t b\u1ea1i b\u1ea1n c\u1ea7n m\u1ed9t nh\u00e2n d\u00e2n t\u1ec7 4 \u0111\u1ec3 k\u00edch ho\u1ea1t t\u1ea5t c\u1ea3 c\u00e1c tr\u1ea1m ki\u1ec3m so\u00e1t, b\u1ea1n c\u1ea7n ph\u1ea3i g\u1eedi 2 tin nh\u1eafn, 2 nh\u00e2n d\u00e2n t\u1ec7 /  (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), t\u00f4i g\u1eedi l\u1ea1i?");
                // Back to state 1 with both commands, so the next OK starts a new Battle with the
                // same mode.
                state = 1;
                showMessageWithCommands();
                return;
            }

        case 2: // '\002'
            if(level > 0)
            {
                // Flag B is cleared a second time here, after the reward switch already did so.
                // Passing 999 to updateRemindFlag sets every bit of byte 3.
                saveUnlockB(false);
                updateRemindFlag(999);

                message.setText("Thay \u0111\u1ed5i \u0111a\u0303 c\u00f3 s\u1eb5n!");
                break;
            }
            // On failure flag B is set, and the player's bit in byte 3 is marked when a player was
            // given.
            saveUnlockB(true);
            if(remindPlayerId != -1)
            	updateRemindFlag(remindPlayerId);

            message.setText("Danh hi\u1ec7u g\u01b0\u0309i m\u1edf th\u1ea5t b\u1ea1i! B\u1ea1n ph\u1ea3i tr\u1ea3 2 nh\u00e2n d\u00e2n t\u1ec7 trong c\u00e1c h\u1ea1n ch\u1ebf m\u1edf g\u1eedi m\u1ed9t tin nh\u1eafn, 2 nh\u00e2n d\u00e2n t\u1ec7 / he\u0300y (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). Cho d\u00f9 \u0111\u1ec3 l\u1eb7p l\u1ea1i");
            state = 1;
            showMessageWithCommands();
			return;

        case 3: // '\003'
            if(level > 0)
            {
                message.setText("\u0110\u00e3 nh\u1eadn n\u00f3!");
                break;
            }
            message.setText("Vi\u1ec7c t\u0103ng v\u00e0ng th\u1ea5t b\u1ea1i! B\u1ea1n ph\u1ea3i tr\u1ea3 2 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u00ea\u0309 co\u0301 5000 v\u00e0ng, g\u1eedi tin nh\u1eafn SMS, 2 nh\u00e2n d\u00e2n t\u1ec7 / (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). G\u01b0\u0309i la\u0323i kh\u00f4ng?");
			state = 1;
			showMessageWithCommands();
			return;

        case 4: // '\004'
            if(level > 0)
            {
                message.setText("Xong!");
                break;
            }
            message.setText("Mua h\u00e0ng kh\u00f4ng th\u00e0nh c\u00f4ng! B\u1ea1n ph\u1ea3i tr\u1ea3 1 nh\u00e2n d\u00e2n t\u1ec7, \u0111\u1ec3 th\u1ef1c hi\u1ec7n vi\u1ec7c kh\u00f4i ph\u1ee5c to\u00e0n b\u1ed9, g\u1eedi tin nh\u1eafn SMS, 1 nh\u00e2n d\u00e2n t\u1ec7 / (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). Cho d\u00f9 \u0111\u1ec3 l\u1eb7p l\u1ea1i?");
			state = 1;
			showMessageWithCommands();
			return;

        case 5: // '\005'
            if(level > 0)
            {
            	message.setText("Th\u00e0nh c\u00f4ng!");
                break;
			}
            message.setText("C\u1eadp nh\u1eadt l\u1ed7i! B\u1ea1n ph\u1ea3i tr\u1ea3 1 t\u1ec7 nh\u0103\u0300n n\u00e2ng c\u1ea5p \u0111\u1ec3 l\u00e0m \u0111\u01b0\u1ee3c vai tr\u00f2 n\u00e0y, g\u1eedi tin nh\u1eafn v\u0103n b\u1ea3n, 1 nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i b\u00e1o (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). G\u01b0\u0309i la\u0323i?");
			state = 1;
			showMessageWithCommands();
			return;

        case 6: // '\006'
            if(level > 0)
            {
                message.setText("Xong!");
                break;
            }
            message.setText("Vi\u1ec7c k\u00edch ho\u1ea1t kinh nghi\u1ec7m k\u00e9p ko tha\u0300nh! B\u1ea1n ph\u1ea3i tr\u1ea3 2 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u1ec3 m\u1edf ch\u01b0\u0301c n\u0103ng kinh nghi\u1ec7m g\u1ea5p \u0111\u00f4i, g\u1eedi tin nh\u1eafn SMS, 2 nh\u00e2n d\u00e2n t\u1ec7 / (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). Cho d\u00f9 \u0111\u1ec3 l\u1eb7p l\u1ea1i?");
			state = 1;
			showMessageWithCommands();
			return;

        case 7: // '\007'
            if(level > 0)
            {
                message.setText("Xong!");
                break;
            }
            message.setText("Kh\u00f4ng th\u1ec3 m\u1edf g\u1ea5p \u0111\u00f4i ti\u1ec1n! B\u1ea1n ph\u1ea3i tr\u1ea3 2 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u1ec3 m\u1edf hai l\u1ea7n c\u00e0ng nhi\u1ec1u ti\u1ec1n \u0111\u1ec3 g\u1eedi tin nh\u1eafn, 2 nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i b\u00e1o (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). G\u01b0\u0309i la\u0323i na\u0300o?");
			state = 1;
			showMessageWithCommands();
			return;

        case 8: // '\b'
            if(level > 0)
            {
                message.setText("Tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c b\u1ea3n \u0111\u1ecba ho\u00e1! B\u00e2y gi\u1edd ch\u1ecdn m\u1ee5c menu \"ti\u1ebft ki\u1ec7m\"...");
                break;
            }
            message.setText("K\u00edch ho\u1ea1t t\u00ednh n\u0103ng sao l\u01b0u th\u1ea5t b\u1ea1i! B\u1ea1n ph\u1ea3i tr\u1ea3 2 nh\u00e2n d\u00e2n t\u1ec7 \u0111\u1ec3 k\u00edch ho\u1ea1t l\u01b0u tr\u1eef, g\u1eedi tin nh\u1eafn SMS, 2 nh\u00e2n d\u00e2n t\u1ec7 / (tr\u1eeb c\u00e1c th\u00f4ng tin li\u00ean l\u1ea1c). Cho d\u00f9 \u0111\u1ec3 l\u1eb7p l\u1ea1i?");
			state = 1;
			showMessageWithCommands();
			return;
        }
	    // Reached only through a break, after a success or at level 400, or when the mode matches
	    // no case. State 3 closes the menu on the next key.
	    state = 3;
        showMessageWithOk();
    }

    /**
     * Reads bytes 0–1 as a signed big-endian short. A missing record or a read error gives 0.
     */
    private static int readSavedLevel()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return 0;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            return datainputstream.readShort();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
		return 0;
    }

    public final void showActivateGame()
    {
    	reset();
        message.setText("Tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c b\u1ea3n \u0111\u1ecba ho\u00e1! \u0110\u1ec3 ti\u1ebfp t\u1ee5c, nh\u1ea5n OK!");
		mode = 1;
		state = 1;
		showMessageWithCommands();
    }

    /**
     * Mode 9 charges only what is left up to 400, so the menu can continue a partly completed
     * activation.
     */
    public final void showActivateRemaining()
    {
    	reset();
        message.setText("Ngo\u00e0i ra, n\u00f3 l\u00e0 c\u1ea7n thi\u1ebft \u0111\u1ec3 ph\u00e1 v\u1ee1 t\u1ea5t c\u1ea3 c\u00e1c tr\u1ea1m ki\u1ec3m so\u00e1t \u0111\u1ec3 k\u00edch ho\u1ea1t tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed- L\u00ean di\u00ea\u0303n \u0111a\u0300n www.portal.example");
        mode = 9;
        state = 1;
        showMessageWithCommands();
    }

    /**
     * Same offer as showLevelUnlock, but it also records which player's bit in byte 3 to set on
     * failure or cancel, and which bit isSlotAvailable tests.
     */
    public final void showLevelUnlockForPlayer(int playerId)
    {
        reset();
        message.setText("Nh\u00e2n v\u00e2\u0323t \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 10! \u0110\u1ec3 thay \u0111\u1ed5i tr\u1ea1ng th\u00e1i c\u1ee7a n\u00f3 \u0111\u1ebfn m\u1ed9t m\u01b0\u0301c cao h\u01a1n, ha\u0303y \u00e2\u0301n OK!");
        mode = 2;
        state = 1;
        remindPlayerId = playerId;
		showMessageWithCommands();
    }

    public final void showLevelUnlock()
    {
        reset();
        message.setText("Nh\u00e2n v\u00e2\u0323t \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 10! \u0110\u1ec3 thay \u0111\u1ed5i tr\u1ea1ng th\u00e1i c\u1ee7a n\u00f3 \u0111\u1ebfn m\u1ed9t m\u01b0\u0301c cao h\u01a1n, ha\u0303y \u00e2\u0301n OK!");
        mode = 2;
        state = 1;
        showMessageWithCommands();
    }

    public final void showBuyGold()
    {
        reset();
        message.setText("Nh\u00e2\u0323n 5000 ti\u00ea\u0300n va\u0300ng na\u0300o!");
        mode = 3;
        state = 1;
        showMessageWithCommands();
    }

    public final void showUnlockSave()
    {
        reset();
        message.setText("\u0110\u1ec3 l\u01b0u m\u1ed9t tr\u00f2 ch\u01a1i, b\u1ea5m OK!");
        mode = 8;
        state = 1;
        showMessageWithCommands();
    }

    public final void showDoubleExp()
    {
        reset();
        message.setText("X2 kinh nghi\u00ea\u0323m!");
        mode = 6;
        state = 1;
        showMessageWithCommands();
    }

    /**
     * Stores the hero and battlefield that the mode 5 reward passes to upgradeSkill.
     */
    public final void showUpgradeHero(Hero hero, Battlefield battlefield)
    {
        reset();
        this.hero = hero;
        bf = battlefield;
        message.setText("N\u00e2ng cao tr\u00ecnh \u0111\u1ed9 k\u1ef9 n\u0103ng c\u1ee7a anh h\u00f9ng!");
        mode = 5;
        state = 1;
        showMessageWithCommands();
    }

    /**
     * Stores the battlefield whose row 0 the mode 4 reward refills.
     */
    public final void showRestoreHp(Hero hero, Battlefield battlefield)
    {
        reset();
        this.hero = hero;
        bf = battlefield;
        message.setText("H\u00f4\u0300i phu\u0323c toa\u0300n b\u00f4\u0323 hp cho ca\u0301c nh\u00e2n v\u00e2\u0323t!");
        mode = 4;
        state = 1;
        showMessageWithCommands();
    }

    public final void showDoubleReward()
    {
        reset();
        message.setText("T\u0103ng ph\u1ea7n th\u01b0\u1edfng cho m\u1ed9t cu\u1ed9c \u0111\u1ea5u!");
        mode = 7;
        state = 1;
        showMessageWithCommands();
    }

    /**
     * True only when the save store opens, record 1 loads and its leading short is at least 400.
     * Any failure gives false.
     */
    public final boolean isActivated()
    {
        ByteArrayInputStream bytearrayinputstream;
        DataInputStream datainputstream;
        byte abyte0[];
        bytearrayinputstream = null;
        datainputstream = null;
        try {
	        if(!saveExists())
	            return false;
	        abyte0 = loadSaveData();
	        if(abyte0 == null)
	           return false;
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
	        short level = datainputstream.readShort();
	        if(level >= 400)
	            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);
            closeStore(null);
        }
		return false;
    }

    /**
     * True for a stored level strictly between 0 and 400, so a started but unfinished activation.
     * A short read leaves level at 0, which gives false.
     */
    public static boolean isGameInProgress()
    {
		byte abyte0[];
        ByteArrayInputStream bytearrayinputstream;
        DataInputStream datainputstream;

        abyte0 = loadSaveData();
        if(abyte0 == null)
            return false;
        bytearrayinputstream = new ByteArrayInputStream(abyte0);
        datainputstream = new DataInputStream(bytearrayinputstream);
        short level = 0;
        try
        {
             level = datainputstream.readShort();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
		 if(level > 0 && level < 400)
			return true;
		 else
			return false;
    }

    /**
     * Reads byte 2 as a boolean after skipping the 2-byte level; any nonzero byte counts as true.
     */
    public static boolean isUnlockedA()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return false;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(2L);
            return datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);

        }
    }

    /**
     * Reads byte 4, skipping the level and bytes 2 and 3.
     */
    public static boolean isUnlockedB()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return false;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(4L);
            return datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);

        }
    }

    /**
     * Tests the remindPlayerId bit of byte 3 and gives true when it is clear, or when no save
     * exists. readByte sign-extends, and a shift count of -1 is masked to 31. So with no player
     * set, the test uses the sign bit, which is set exactly when bit 7 of byte 3 is set.
     */
    public final boolean isSlotAvailable()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return true;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(3L);
            short slotInfo = (short)datainputstream.readByte();
            // Example: byte 3 holding 0b00000100 and remindPlayerId 2 give 4 & 4 = 4, so the
            // method returns false.
            return (slotInfo & 1 << remindPlayerId) == 0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return true;
        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);

        }
    }

    /**
     * Reads byte 7; the mode 8 reward sets it through saveUnlockC.
     */
    public static boolean isUnlockedC()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return false;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(7L);
            return datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();

        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);
        }
		return false;
    }

    /**
     * Reads byte 5; the mode 6 reward sets it through saveUnlockD.
     */
    public static boolean isUnlockedD()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return false;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(5L);
            return datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();

        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);
        }
		return false;
    }

    /**
     * Reads byte 6; the mode 7 reward sets it through saveUnlockE.
     */
    public static boolean isUnlockedE()
    {
        byte abyte0[] = loadSaveData();
        if(abyte0 == null)
            return false;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            datainputstream = new DataInputStream(bytearrayinputstream);
            datainputstream.skip(6L);
            return datainputstream.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();

        }
        finally
        {
            closeStream(bytearrayinputstream);
            closeStream(datainputstream);
        }
		return false;
    }

    /**
     * deleteAll removes only items, not commands, so commands added earlier stay on the form.
     * addCommand with one already present does not add it twice.
     */
    private void showMessageWithCommands()
    {
        deleteAll();
        append(message);
        addCommand(okCommand);
        addCommand(cancelCommand);
    }
    private void showMessage()
    {
        deleteAll();
        append(message);
    }
    private void showMessageWithOk()
    {
        deleteAll();
        append(message);
        addCommand(okCommand);
    }

    /**
     * Opens the store without creating it, so a missing store gives null. Callers treat null as an
     * empty save. The store is closed on every path.
     */
    private static byte[] loadSaveData()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("dream2_qq", false);
            return recordstore.getRecord(1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            closeStore(recordstore);

        }
    }

	/**
	 * Generic form of loadSaveData for any store name; it always reads record 1.
	 */
	public static byte[] loadRecord(String recordStore)
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(recordStore, false);
            return recordstore.getRecord(1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            closeStore(recordstore);

        }
    }

	/**
	 * Skips null so callers can pass streams that were never created.
	 */
	private static void closeStream(InputStream is)
    {
        if(is == null)
			return;
		try
		{
			is.close();
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
		}
    }

	private static void closeStore(RecordStore rs)
    {
        if(rs == null)
			return;
		try
		{
			rs.closeRecordStore();
		}
		catch(RecordStoreNotOpenException recordstorenotopenexception)
		{
			recordstorenotopenexception.printStackTrace();
		}
		catch(RecordStoreException recordstoreexception)
		{
			recordstoreexception.printStackTrace();
        }
    }

    /**
     * True when the store can be opened without creating it.
     */
    private static boolean saveExists()
    {
        try
        {
            RecordStore.openRecordStore("dream2_qq", false);
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

	// Returns the stored save data with the bytes starting at offset replaced by buffer
	private static byte[] patchSaveData(int offset, byte buffer[])
    {
        byte data[] = loadSaveData();
        // A negative offset or null buffer gives null, which saveRecord ignores, so the stored
        // data is left unchanged.
        if(offset < 0 || buffer == null)
        {
			return null;
		}
		// With no record yet, the patch is applied to 8 zero bytes, the same size the static
		// initializer writes.
		if(data == null)
		{
			data = new byte[8];
		}
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
			int bufOffset = 0;
            // The output is exactly as long as the existing data, so buffer bytes past its end are
            // dropped. Example: offset 3 and a 1-byte buffer give bytes 0–2, then the buffer byte,
            // then bytes 4–7 unchanged.
            for(int i = 0; i < data.length; i++)
            {
                if(i < offset || i >= offset + buffer.length)
                {
                    dataoutputstream.writeByte(data[i]);
                    continue;
                }
                if(i >= offset && i < offset + buffer.length)
                    dataoutputstream.writeByte(buffer[bufOffset++]);
            }

            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
			return null;
		}
    }

    /**
     * Creates the store if needed. The first record added to a new store gets ID 1, so later
     * writes replace record 1, and loaders read the same record.
     */
    public static void saveRecord(String recordName, byte buffer[])
    {
        if(buffer == null)
			return;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(recordName, true);
			int numRecords;
            if((numRecords = recordstore.getNumRecords()) == 0)
                recordstore.addRecord(buffer, 0, buffer.length);
            else
            {
                recordstore.setRecord(1, buffer, 0, buffer.length);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            closeStore(recordstore);
        }
    }

    /**
     * writeShort keeps only the low 16 bits of level, and readSavedLevel reads them back as a
     * signed short.
     */
    private void saveLevel(int level)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeShort(level);
            saveRecord("dream2_qq", patchSaveData(0, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void saveUnlockA()
    {
        System.out.println("updateLevel!");
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(true);
            saveRecord("dream2_qq", patchSaveData(2, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the new value of byte 3 and patches it in. 999 sets every bit, -1 writes nothing, and
     * any other i ORs bit i into the stored byte. Example: i = 2 and a stored 0b0001 give 0b0101.
     * writeByte keeps only the low 8 bits, so an i of 8 or more adds no bit.
     */
    private void updateRemindFlag(int i)
    {
		System.out.println("updateLevelRemind playerId == "+ i);
        byte data[] = loadSaveData();
        if(data == null)
            return;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
			if(i == 999)
			{
				// writeByte keeps only the low 8 bits of 0x00ffffff, which is 0xFF, so every
				// player bit is set.
				dataoutputstream.writeByte(0x00ffffff);
			}
			else if (i == -1)
			{
				// This check comes after the save was loaded, so nothing is written when there is
				// no player.
				return;
			}
			else
			{
				bytearrayinputstream = new ByteArrayInputStream(data);
				datainputstream = new DataInputStream(bytearrayinputstream);
				datainputstream.skip(3L);
				dataoutputstream.writeByte(1 << i | datainputstream.readByte());
			}
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			byte save[] = patchSaveData(3, abyte0);
			System.out.println("remind data = "+ abyte0[0]);
			saveRecord("dream2_qq", save);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void saveUnlockB(boolean flag)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeBoolean(flag);
            saveRecord("dream2_qq", patchSaveData(4, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void saveUnlockC()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(true);
            saveRecord("dream2_qq", patchSaveData(7, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void saveUnlockD()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(true);
            saveRecord("dream2_qq", patchSaveData(5, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void saveUnlockE()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(true);
            saveRecord("dream2_qq", patchSaveData(6, bytearrayoutputstream.toByteArray()));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Runs once when the class loads, before any menu exists. It creates an 8-byte all-zero save
     * record if none can be read, and a 10-byte all-zero "QQ_RANK" record if that store is
     * missing.
     */
    static 
    {
		// Khoi tao file luu tru
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        byte abyte0[] = loadSaveData();
        bytearrayoutputstream = new ByteArrayOutputStream();
        dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        if(abyte0 == null)
        {
            try
            {
                for(int i = 0; i < 8; i++)
                    dataoutputstream.writeByte(0);

                saveRecord("dream2_qq", bytearrayoutputstream.toByteArray());
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // The stream writes straight into this buffer, so it is emptied here. Otherwise the
        // ranking record would start with the 8 save bytes when both stores are created.
        bytearrayoutputstream.reset();
		if(loadRecord("QQ_RANK") == null)
		{
			try {
	               for(int i = 0; i < 10; i++)
	                    dataoutputstream.writeByte(0);
	
	                saveRecord("QQ_RANK", bytearrayoutputstream.toByteArray());
			}
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
		}
    }
}
