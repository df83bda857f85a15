/*
 * Stand-in card reader, not a real one: no reader or card is on these machines. A javax.smartcardio
 * provider whose TerminalFactory type "StubCard" has one terminal, StubCardTerminal. Registered by
 * stubs/smartcardio.security and chosen with -Djavax.smartcardio.TerminalFactory.DefaultType=StubCard.
 */
package stub.smartcardio;

import java.security.Provider;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * The provider of the stand-in card reader.
 */
public class StubCardProvider extends Provider {

    /**
     * Registers the TerminalFactory type "StubCard".
     */
    public StubCardProvider() {
        super("StubCard", "1.0", "Stand-in card reader");
        put("TerminalFactory.StubCard", Factory.class.getName());
    }

    /**
     * The TerminalFactory of the stand-in: one terminal.
     */
    public static class Factory extends TerminalFactorySpi {

        private final CardTerminal terminal = new StubCardTerminal();

        /**
         * Called by TerminalFactory.getInstance.
         *
         * @param aParams not used.
         */
        public Factory(Object aParams) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State aState) {
                    return List.of(terminal);
                }

                @Override
                public boolean waitForChange(long aTimeout) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
