/*
 * Stand-in card, not a real one: answers SELECT, READ BINARY and INTERNAL AUTHENTICATE from a card
 * image folder. An application is a subfolder named by its AID in hex, its files are named by their
 * file ids in hex, and key.der (PKCS#8) is the card's EC private key, which really signs.
 */
package stub.smartcardio;

import com.zenbetec.cda.lib.util.Asn1TLV;
import com.zenbetec.cda.lib.util.Convert;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * The card in the stand-in terminal, read from a card image folder.
 */
public class StubCard extends Card {

    private static final String KEY_FILE = "key.der";
    private static final String SW_SUCCESS = "9000";
    private static final byte[] NO_DATA = new byte[0];

    private final Path folder;
    private Path application;
    private Path file;

    private final CardChannel channel = new CardChannel() {
        @Override
        public Card getCard() {
            return StubCard.this;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU anApdu) {
            return new ResponseAPDU(process(anApdu));
        }

        @Override
        public int transmit(ByteBuffer aCommand, ByteBuffer aResponse) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() {
            throw new IllegalStateException("The basic channel cannot be closed");
        }
    };

    /**
     * Inserts the card of a card image folder.
     *
     * @param aFolder the card image folder.
     */
    public StubCard(Path aFolder) {
        this.folder = aFolder;
    }

    @Override
    public ATR getATR() {
        return new ATR(Convert.hexStringToBytes("3B00"));
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        return channel;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        throw new CardException("Logical channels are not supported");
    }

    @Override
    public void beginExclusive() {
    }

    @Override
    public void endExclusive() {
    }

    @Override
    public byte[] transmitControlCommand(int aControlCode, byte[] aCommand) throws CardException {
        throw new CardException("Control commands are not supported");
    }

    @Override
    public void disconnect(boolean aReset) {
        application = null;
        file = null;
    }

    private byte[] process(CommandAPDU anApdu) {
        try {
            switch (anApdu.getINS()) {
                case 0xA4:
                    return select(anApdu);
                case 0xB0:
                    return readBinary(anApdu);
                case 0x88:
                    return internalAuthenticate(anApdu);
                default:
                    return response(NO_DATA, "6D00");
            }
        } catch (Exception e) {
            return response(NO_DATA, "6F00");
        }
    }

    /**
     * SELECT an application by its AID (P1 04) or a file of the selected application by its id (P1 02);
     * P2 04 asks for the FCP with the file size (tag 80).
     */
    private byte[] select(CommandAPDU anApdu) throws Exception {
        String name = Convert.bytesToHexString(anApdu.getData());
        if (anApdu.getP1() == 0x04) {
            Path selected = folder.resolve(name);
            if (!Files.isDirectory(selected)) {
                return response(NO_DATA, "6A82");
            }
            application = selected;
            file = null;
            return response(NO_DATA, SW_SUCCESS);
        }
        if (anApdu.getP1() != 0x02) {
            return response(NO_DATA, "6A86");
        }
        if (application == null || !Files.isRegularFile(application.resolve(name))) {
            return response(NO_DATA, "6A82");
        }
        file = application.resolve(name);
        if (anApdu.getP2() != 0x04) {
            return response(NO_DATA, SW_SUCCESS);
        }
        String size = Convert.decToHexAsString((int) Files.size(file), 4);
        return response(new Asn1TLV(0x62, new Asn1TLV(0x80, size).getString()).getBytes(), SW_SUCCESS);
    }

    /**
     * READ BINARY of the selected file from the offset in P1-P2.
     */
    private byte[] readBinary(CommandAPDU anApdu) throws Exception {
        if (file == null) {
            return response(NO_DATA, "6986");
        }
        byte[] content = Files.readAllBytes(file);
        int offset = (anApdu.getP1() << 8) + anApdu.getP2();
        if (offset > content.length) {
            return response(NO_DATA, "6B00");
        }
        int end = Math.min(content.length, offset + anApdu.getNe());
        return response(Arrays.copyOfRange(content, offset, end), end - offset < anApdu.getNe() ? "6282" : SW_SUCCESS);
    }

    /**
     * INTERNAL AUTHENTICATE: signs the challenge with the card's key, SHA-256 with ECDSA.
     */
    private byte[] internalAuthenticate(CommandAPDU anApdu) throws Exception {
        if (application == null) {
            return response(NO_DATA, "6985");
        }
        byte[] key = Files.readAllBytes(folder.resolve(KEY_FILE));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key)));
        signer.update(anApdu.getData());
        return response(signer.sign(), SW_SUCCESS);
    }

    private static byte[] response(byte[] aData, String aStatusWord) {
        return Convert.hexStringToBytes(Convert.bytesToHexString(aData) + aStatusWord);
    }
}
