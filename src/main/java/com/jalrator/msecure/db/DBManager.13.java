/*
 * Produces the built-in catalogue of two groups and nineteen record types as one property-list XML
 * document held in a String, with each type carrying an ordered list of field descriptors. The
 * single static method keeps no state of its own. It appends fixed markup to a local string in
 * output order. Every display name comes from the supplied Context's string resources, and the
 * header timestamp comes from Util.createTimeStamp. IDs, icon file names and field flags are
 * constants, but the names are read at call time, so the text follows the Context's current
 * locale.
 */
package com.jalrator.msecure.db;
import android.content.Context;
import com.jalrator.msecure.R;
import com.jalrator.msecure.util.Util;

/**
 * Holds only the static builder below, so callers use DBManager.GetStandardType(ctx) without
 * creating an instance.
 */
public class DBManager {
	
	// Builds the standard groups and types definition as an XML property list string.
	public static String GetStandardType(Context ctx)
	{ 
        // The prolog, the property-list DOCTYPE and the opening root dict are written in one
        // piece. The matching "</dict></plist>" is added only in the return statement, so every
        // append in between must leave its own tags balanced or the result is not well-formed XML.
        String StandardTypeStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict>";

		// The version integer 2 and the platform string android do not depend on ctx, so these two
		// entries are identical on every call.
		StandardTypeStr = StandardTypeStr + "<key>version</key><integer>2</integer>";
		// modDateTime is the only value that differs between two calls with the same Context,
		// because it is taken from Util.createTimeStamp at the moment of the call; its format is
		// whatever that method returns. It is computed before ctx is first used, so a null ctx
		// fails only later, at the first getString call.
		StandardTypeStr = StandardTypeStr + "<key>platform</key><string>android</string>" + "<key>modDateTime</key><string>"+Util.createTimeStamp() +"</string>";
		
		// In a property-list dict each key element must be followed directly by its value element;
		// here the value is the array opened on the next line.
		StandardTypeStr = StandardTypeStr + "<key>groupsList</key>";
		{
			// The brace-only blocks around these appends only group the code and have no effect on
			// the output. The XML nesting is set solely by the tags each append writes, so moving
			// a line across a brace changes nothing, while dropping a closing tag breaks the
			// document.
			StandardTypeStr = StandardTypeStr + "<array>";
			{
				// Each group entry is a dict with ID, name, icon and modDate. icon and modDate are
				// written as empty strings rather than omitted, so every group carries all four
				// keys. The group with ID 3 takes its name from R.string.PersonalStr.
				StandardTypeStr = StandardTypeStr + "<dict><key>ID</key><integer>3</integer><key>name</key><string>" + ctx.getString(R.string.PersonalStr) + "</string><key>icon</key><string></string><key>modDate</key><string></string></dict>";
				// The second and last group has ID 4. Group IDs are a separate list from the type
				// IDs below, which also include 3 and 4 for different entries.
				StandardTypeStr = StandardTypeStr + "<dict><key>ID</key><integer>4</integer><key>name</key><string>" + ctx.getString(R.string.BusinessStr) + "</string><key>icon</key><string></string><key>modDate</key><string></string></dict>";
			}
			StandardTypeStr = StandardTypeStr + "</array>";
		}
		
		// typesList holds one dict per record type, in the order written below. The IDs run from 2
		// to 20 with no gaps and no repeats in this list.
		StandardTypeStr = StandardTypeStr + "<key>typesList</key>";
		{
			StandardTypeStr = StandardTypeStr + "<array>";
			{
				// Every type dict has the same five keys: ID, localized name, icon file name, an
				// empty modDate, and a fields array. Under property-list rules the elements of
				// that array keep their written order.
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// The icon value is only a file name such as moneybag.png; nothing here checks
					// that the file exists or loads it.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>2</integer><key>name</key><string>" + ctx.getString(R.string.BankAccountsStr) + "</string><key>icon</key><string>moneybag.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						// Each field descriptor has four keys. The name comes from a string
						// resource, show and sensitive are property-list booleans written as true
						// or false elements, and type is an integer code. This first bank field
						// has show true, sensitive false and type 3.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccountNumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						// The PINStr label is reused across several types with different flags.
						// Here show is false and sensitive is true, while the credit-card PIN
						// further down has both set to true, so each descriptor's flags must be
						// read on their own rather than inferred from the label.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.BranchStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				// Closes the bank-account type dict. Every type block follows the same sequence:
				// open dict, header keys, open fields array, field dicts, close array, close dict.
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Birthdays has a single field, so its fields array holds exactly one dict.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>3</integer><key>name</key><string>" + ctx.getString(R.string.BirthdaysStr) + "</string><key>icon</key><string>birthdays.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						// DateStr appears here and again in the insurance, memberships and
						// registration-code types, each time with show true, sensitive false and
						// type 0.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";

					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}		
				StandardTypeStr = StandardTypeStr + "</dict>";
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Calling cards hold an access number and a PIN. As in the bank-account type,
					// the PIN is hidden (show false) and marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>4</integer><key>name</key><string>" + ctx.getString(R.string.CallingCardsStr) + "</string><key>icon</key><string>phone.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccessNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
					}

					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// All four clothes-size fields use type 1 and are shown and not sensitive, so
					// the descriptors differ only in their name resource.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>5</integer><key>name</key><string>" + ctx.getString(R.string.ClothesSizeStr) + "</string><key>icon</key><string>shirts.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ShirtSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PantSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ShoeSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DressSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// In the combinations block the tags are split differently from the other
					// types. The field dict is opened on its own line and closed at the end of the
					// next append, so the appends after that close the array and then the type
					// dict.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>6</integer><key>name</key><string>" + ctx.getString(R.string.CombinationsStr) + "</string><key>icon</key><string>lock.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict>";
						{
							// This single append writes the whole field body together with its
							// closing </dict>. Splitting or editing it must keep that closing tag,
							// or the array and type dict closed next would be mismatched.
							StandardTypeStr = StandardTypeStr + "<key>name</key><string>" + ctx.getString(R.string.CodeStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>1</integer></dict>";
						}
						StandardTypeStr = StandardTypeStr + "</array>";
					}
					// Closes the combinations type dict inside the brace block that began after
					// its opening line, unlike the other types where the closing append follows
					// the block. The output is the same either way.
					StandardTypeStr = StandardTypeStr + "</dict>";
				}
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Credit cards have six fields. Card number and PIN are both shown and
					// sensitive. The security code is hidden and sensitive with type 6, the only
					// descriptor in this catalogue that uses that code.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>7</integer><key>name</key><string>" + ctx.getString(R.string.CreditCardsStr) + "</string><key>icon</key><string>creditcards.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CardNoStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ExpirationDateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.BankStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SecurityCodeStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>6</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Email accounts pair a username (type 7, shown) with a password (type 8,
					// hidden and sensitive). The same two descriptors, with identical flags, recur
					// in the frequent-flyer and web-login types.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>8</integer><key>name</key><string>" + ctx.getString(R.string.EmailAccountsStr) + "</string><key>icon</key><string>emailaccounts.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.POP3HostStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SMTPHostStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Frequent flyer has five fields. Mileage is the only descriptor outside the
					// identity and passport types that has both show and sensitive set to false.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>9</integer><key>name</key><string>" + ctx.getString(R.string.FrequentFlyerStr) + "</string><key>icon</key><string>frequentflyer.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.URLStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.MileageStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Insurance has five shown, non-sensitive fields. Its phone number uses type
					// 4, as in the bank-account type; a label does not fix the code, which is
					// written separately in each descriptor.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>10</integer><key>name</key><string>" + ctx.getString(R.string.InsuranceStr) + "</string><key>icon</key><string>insurance.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PolicyNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.GroupNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.InsuredStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Memberships use AccountNoStr, a resource distinct from the AccountNumberStr
					// used by bank accounts, so the two labels can have different text.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>11</integer><key>name</key><string>" + ctx.getString(R.string.MembershipsStr) + "</string><key>icon</key><string>run.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccountNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Notes carry no field descriptors. The type still gets an empty fields array,
					// because nothing is appended between its opening and closing tags, so every
					// type dict keeps the same five keys.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>12</integer><key>name</key><string>" + ctx.getString(R.string.NoteStr) + "</string><key>icon</key><string>note.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{

					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// All five prescription fields are shown and none is marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>13</integer><key>name</key><string>" + ctx.getString(R.string.PrescriptionsStr) + "</string><key>icon</key><string>prescriptions.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.RXNumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DoctorStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PharmacyStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Registration codes pair a visible number (type 3) with a visible date (type
					// 0); neither is sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>14</integer><key>name</key><string>" + ctx.getString(R.string.RegistrationCodesStr) + "</string><key>icon</key><string>cards.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}

				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// In vehicle info, license number, VIN and tire size use type 1 and the
					// purchase date uses type 0; all four are shown and none is sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>15</integer><key>name</key><string>" + ctx.getString(R.string.VehicleInfoStr) + "</string><key>icon</key><string>car.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.LicenseNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.VINStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DatePurchasedStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TireSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Voice mail uses the same two labels as calling cards, and its PIN is again
					// hidden and sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>16</integer><key>name</key><string>" + ctx.getString(R.string.VoiceMailStr) + "</string><key>icon</key><string>telephone.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccessNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Web logins hold a URL with type 2, the same code used by the frequent-flyer
					// URL and the identity website, followed by the username and password
					// descriptors shared with email accounts.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>17</integer><key>name</key><string>" + ctx.getString(R.string.WebLoginsStr) + "</string><key>icon</key><string>weblogins.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.URLStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Identity is the longest type, with eighteen fields in a fixed order: names,
					// company and title, address lines, region and postal code, three phones, two
					// emails, Skype and website. Only the home phone and the first email are
					// shown, and none is marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>18</integer><key>name</key><string>" + ctx.getString(R.string.IdentityStr) + "</string><key>icon</key><string>id.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.FirstNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.LastNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NickNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CompanyStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TitleStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AddressStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.Address2Str) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.StateProvinceStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CountryStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ZipPostalCodeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						// Phone fields here use type 4 and email fields use type 5; type 5 appears
						// only in the two email descriptors of this type.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.HomePhoneStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.OfficePhoneStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.MobilePhoneStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.EmailStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>5</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.Email2Str) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>5</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SkypeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.WebsiteStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Social security has a shown name and a number that is both shown and
					// sensitive; both use type 0.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>19</integer><key>name</key><string>" + ctx.getString(R.string.SocialSecurityStr) + "</string><key>icon</key><string>socialsecurity.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Passport starts with the same name and number descriptors as social
					// security, then adds six hidden, non-sensitive fields; its icon is pass2.png.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>20</integer><key>name</key><string>" + ctx.getString(R.string.PassportStr) + "</string><key>icon</key><string>pass2.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TypeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.IssuingCountryStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.IssuingAuthorityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NationalityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ExpirationStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PlaceOfBirthStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				// Closes the passport dict, the last type written, so any type appended after this
				// line would come last in typesList.
				StandardTypeStr = StandardTypeStr + "</dict>";
			}
			// Closes typesList. At this point the root dict holds exactly version, platform,
			// modDateTime, groupsList and typesList.
			StandardTypeStr = StandardTypeStr + "</array>";
		}
		// The root dict and plist closing tags are added only here, so the returned string is the
		// complete document. Nothing is cached: each call rebuilds the whole string from resources
		// and a fresh timestamp.
		return StandardTypeStr + "</dict></plist>";
	}
}
