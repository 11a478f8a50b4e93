package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

/**
 * The program's manager, made by MyMIDlet: it holds the canvas, the shared data (gameData), the
 * running play screen, the menu, the music and the record store, and switches the scenes by id.
 */
public final class GameManager {
    public static GameManager instance;
    public MyMIDlet midlet;
    public GameCanvas canvas;
    public GameScreen2 gameData;
    public GameScreen gameScreen;
    public MenuScreen menuScreen;
    public SceneFactory sound;
    /**
     * Records 1 and 2 hold the save slots and 4 and 5 their summaries; "0" is an empty record.
     */
    public RecordStore saveStore;
    /**
     * Music on: the sound question's answer, which the resume after a pause follows.
     */
    public boolean musicOn;
    /**
     * Where help and settings were opened from: 0 the menu, 1 the play screen.
     */
    public int sceneState;

    public GameManager(MyMIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        sound = SceneFactory.create();
        gameData = new GameScreen2();
        try {
            saveStore = RecordStore.openRecordStore("save", true);
            while(saveStore.getNumRecords() < 5) {
                saveStore.addRecord("0".getBytes(), 0, 1);
            }
            for(int i = 4; i <= 5; i++) {
                byte[] data = saveStore.getRecord(i);
                if(new String(data, 0, data.length).equals("0")) {
                    continue;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                if(i == 4) {
                    gameData.firstSaveYear = in.readInt();
                    gameData.firstSaveMonth = in.readInt();
                    gameData.firstSaveDay = in.readInt();
                    gameData.firstSaveTitle = in.readUTF();
                    GameScreen2.firstSlotSaved = true;
                } else {
                    gameData.secondSaveYear = in.readInt();
                    gameData.secondSaveMonth = in.readInt();
                    gameData.secondSaveDay = in.readInt();
                    gameData.secondSaveTitle = in.readUTF();
                    GameScreen2.secondSlotSaved = true;
                }
                in.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        canvas = new GameCanvas();
        canvas.setScreen(new SoundScreen());
        new Thread(canvas).start();
        midlet.m_display.setCurrent(canvas);
    }

    /**
     * 2 splash, 3 menu, 4 help, 5 about, 6 settings, 7 the play screen (a new one unless one is
     * running), 12 exit.
     */
    public final void switchScreen(int id) {
        switch(id) {
        case 2:
            canvas.setScreen(new SplashScreen());
            break;
        case 3:
            gameScreen = null;
            if(menuScreen == null) {
                menuScreen = new MenuScreen();
            }
            menuScreen.ready = false;
            menuScreen.confirmPressed = false;
            canvas.setScreen(menuScreen);
            break;
        case 4:
            canvas.setScreen(new HelpPage());
            break;
        case 5:
            canvas.setScreen(new AboutScreen());
            break;
        case 6:
            canvas.setScreen(new SettingsScreen());
            break;
        case 7:
            if(gameScreen == null) {
                gameScreen = new GameScreen();
                gameData.showHint = true;
            }
            canvas.setScreen(gameScreen);
            break;
        case 12:
            sound.pause();
            canvas.setScreen(null);
            midlet.notifyDestroyed();
            break;
        }
    }
}
