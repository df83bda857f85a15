/*
 * Stand-in card reader, not a real one: the terminal of StubCardProvider. Its card is the card image
 * folder that the system property stub.card.folder names; no such folder means no card present.
 */
package stub.smartcardio;

import java.io.File;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

/**
 * The one terminal of the stand-in card reader.
 */
public class StubCardTerminal extends CardTerminal {

    /** The system property that names the card image folder. */
    public static final String CARD_FOLDER_PROPERTY = "stub.card.folder";

    private static File cardFolder() {
        return new File(System.getProperty(CARD_FOLDER_PROPERTY, ""));
    }

    @Override
    public String getName() {
        return "Stub card reader";
    }

    @Override
    public boolean isCardPresent() {
        return cardFolder().isDirectory();
    }

    @Override
    public Card connect(String aProtocol) throws CardException {
        if (!isCardPresent()) {
            throw new CardNotPresentException("No card present");
        }
        return new StubCard(cardFolder().toPath());
    }

    @Override
    public boolean waitForCardPresent(long aTimeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean waitForCardAbsent(long aTimeout) {
        throw new UnsupportedOperationException();
    }
}
