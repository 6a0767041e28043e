/*
 * A typing-speed test in which one Form shows the prompt, sample passages and results, while a
 * TextBox collects what the user types. Commands are added to and removed from the form to move
 * between steps. Go records a start time and switches to the text box. Stop works out the elapsed
 * seconds and characters per second, and Repeat rebuilds the start screen. Text and Next cycle
 * through three passages, and Exit ends the app. Timing and the passage number live in static
 * fields shared across calls.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
        implements CommandListener {
    private Form form = new Form("Test App");
    private Command exitCommand;
    private Command repeatCommand;
    private Command goCommand;
    private Command textCommand;
    private Command stopCommand;
    private Command nextCommand;

    static TextBox textBox = null;
    /**
     * Holds System.currentTimeMillis() cut down to int. The difference with stp stays correct
     * under int wraparound for runs shorter than about 24 days.
     */
    public static int strt = 0;
    public static int stp = 0;
    public static int result = 0;
    public static int nomText = 1; // number of the sample text shown
    Display display;

    public Main() {
        Init();
    }

    /**
     * Builds the start screen and creates fresh Command objects, replacing the field references.
     * Any old commands must be removed from the form before calling this, as the Repeat path does,
     * or they stay visible but no longer match the fields in commandAction.
     */
    public void Init() {
        form.append("Чё надо? Хочешь проверить свои способности в скорости печатания?");
        exitCommand = new Command("Выход", Command.BACK, 4);
        repeatCommand = new Command("Повтор", Command.OK, 2);
        goCommand = new Command("Go", Command.OK, 3);
        textCommand = new Command("Text", Command.OK, 3);
        stopCommand = new Command("Stop", Command.EXIT, 1);
        nextCommand = new Command("Next", Command.BACK, 4);
        form.addCommand(exitCommand);
        form.addCommand(goCommand);
        form.addCommand(textCommand);
        form.setCommandListener(this);
        form.setTitle("SpeedWrite");
    }

    /**
     * Sets the title and appends passage 1, 2 or 3 without clearing the form first, so callers
     * call deleteAll beforehand. Any other number appends nothing.
     */
    public void Text(int nom) {

        if (nom == 1) {
            form.setTitle("TEXT 1");
            form.append("Учились перепрыгивать заборы. С двухметровыми проблем не возникло.\n");
            form.append("А с помощью мудрого сержанта, колючей проволоки и планки с наточенными\n");
            form.append("гвоздями все научились перепрыгивать через трехметровые заборы\n\n");
        }

        if (nom == 2) {
            form.setTitle("TEXT 2");
            form.append("Обучались искусству быть невидимыми в тылу потенциального противника.\n");
            form.append("Разбились по парам и играли в прятки.\n");
            form.append("В роли арбитра выступил сержант, временами выделявший именной пинок\n\n");
        }

        if (nom == 3) {
            form.setTitle("TEXT 3");
            form.append("Сегодня нам показали автомат. С точки зрения грамотного ниндзя - это хорошая дубина.\n");
            form.append("А если еще хорошо наточить ножик, который зачем-то назвали штыком,\n");
            form.append("то им можно будет косить траву\n");
        }

    }

    public void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(form);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        form = null;
    }

    /**
     * Each branch compares the command by identity against the current fields, so only the branch
     * for the object that was pressed runs.
     */
    public void commandAction(Command command, Displayable displayable) {

        if (command == goCommand) {
            strt = (int) System.currentTimeMillis();
            form.deleteAll();
            form.removeCommand(goCommand);
            form.removeCommand(nextCommand);
            form.removeCommand(textCommand);

            // A new box is made on every Go, which limits input to 1024 characters and discards
            // earlier text.
            textBox = new TextBox("уже лучше", "", 1024, TextField.ANY);
            textBox.setCommandListener(this);
            textBox.addCommand(stopCommand);
            display.setCurrent(textBox);

        }

        // Stop is only ever added to the text box, so textBox is non-null here. The form was
        // emptied at Go, so the results start on a blank form.
        if (command == stopCommand) {
            display.setCurrent(form);
            form.removeCommand(goCommand);
            form.addCommand(exitCommand);
            form.setTitle("SpeedWrite");
            form.append("Устал?\n");
            if (textBox.size() > 0) {
                form.append("Результат:\n");
                form.append(textBox.size() + " символов\n");

                stp = (int) System.currentTimeMillis();
                // Whole seconds, truncated: 4500 ms gives 4.
                result = (stp - strt) / 1000;
                form.append(result + " секунд\n");

                // characters per second, kept to two decimal places; a run under a second counts as one
                result = (int) ((float) textBox.size() / Math.max(result, 1) * 100.0F);
                // For example, 25 characters in 4 seconds gives 625, shown as 6.25.
                form.append(result / 100.0F + " симв/сек \n");

                form.append("Ваш текст:\n");
                form.append(textBox.getString());
            } else {
                form.append("Результат никакой\n");
            }

            form.addCommand(repeatCommand);
        }

        if (command == repeatCommand) {
            form.deleteAll();
            form.removeCommand(repeatCommand);
            form.removeCommand(exitCommand);
            Init();
        }

        if (command == textCommand) {
            form.deleteAll();
            form.removeCommand(repeatCommand);
            form.removeCommand(exitCommand);
            form.removeCommand(textCommand);
            form.addCommand(nextCommand);
            Text(nomText);
        }

        if (command == nextCommand) {
            nomText++;
            // Wraps from 3 back to 1, so Next cycles through the three passages.
            if (nomText == 4) nomText = 1;
            form.deleteAll();
            Text(nomText);
        }


        if (command == exitCommand) {
            // Releases the form, then tells the platform the app has finished.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
