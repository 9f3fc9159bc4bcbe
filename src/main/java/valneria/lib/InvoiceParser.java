package valneria.lib;

/**
 * Reads the left QR code of a Taiwan e-invoice:
 * invoice number (10), ROC date yyyMMdd (7), random code (4), sales amount (8 hex),
 * total amount (8 hex), buyer id (8), seller id (8), encryption (24), then ":"-separated fields:
 * seller's own area, items in this code, total items, encoding, then name:quantity:price for
 * each item. Example: "AB1234567811301051234000000BE000000BE0000000012345678" + 24 chars +
 * ":**********:2:2:1:珍珠奶茶:2:120:雞排:1:70".
 * invoiceNO stays null when the text is not such a code.
 */
public class InvoiceParser {
	public String invoiceNO;
	/** yyyy/MM/dd */
	public String invoiceDate;
	/** Total amount in decimal. */
	public String totalPrice;
	/** The first item of the code. */
	public String itemName, itemCount, itemPrice;

	public InvoiceParser(String qrText) {
		try {
			int rocDate = Integer.parseInt(qrText.substring(10, 17));
			invoiceDate = String.format("%d/%02d/%02d", rocDate / 10000 + 1911, rocDate / 100 % 100, rocDate % 100);
			totalPrice = String.valueOf(Long.parseLong(qrText.substring(29, 37), 16));
			String[] fields = qrText.substring(77).split(":");
			if (fields.length > 7) {
				itemName = fields[5];
				itemCount = fields[6];
				itemPrice = fields[7];
			}
			invoiceNO = qrText.substring(0, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Asks the e-invoice service for this invoice's details. */
	public void getInvoiceDetail(InvoiceServer.IPostCallback callback) {
		InvoiceServer.post("invNum=" + invoiceNO + "&invDate=" + invoiceDate, callback);
	}
}
