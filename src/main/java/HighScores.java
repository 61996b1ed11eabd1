import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// Handles the high scores.
public final class HighScores {

	
//	#########################################################################
//	Members
	
	/** Player names */
	private String[] playerNames = {"Ann", "Tom", "Max", "Eve", "Sam"};

	/** Player scores */
	private int[] playerScores = {10000, 8000, 6000, 4000, 2000};
	
	/** Extra value stored with each score */
	private int[] playerValues = {85, 45, 72, 39, 12};
	

		
//	#########################################################################
//	Methods
	/** 
	 * Inserts a new score.
	 */
	public final void insertScore(String playerName, int playerScore, int playerValue) {
		
		// Find out where in the list the score belongs
		String orderedNames[] = new String[6]; 
		int orderedScores[] = new int[6];
		int orderedValues[] = new int[6]; 
		int index = 0; 
		boolean added = false; 
		
		for (int i=0; i<5; i++) {
			
			if ((this.playerScores[i] < playerScore) && (added==false)) {
				added = true; 
				
				orderedNames[index] = playerName; 
				orderedScores[index] = playerScore;
				orderedValues[index] = playerValue;
				index++; 
			}
			
			orderedNames[index] = this.playerNames[i]; 
			orderedScores[index] = this.playerScores[i];
			orderedValues[index] = this.playerValues[i];
			index++; 
		}
		
		// Update the top five
		for (int i=0; i<5; i++) {
			this.playerNames[i] = orderedNames[i]; 
			this.playerScores[i] = orderedScores[i];
			this.playerValues[i] = orderedValues[i];
		}
		
	}


	/** 
	 * Returns the player name.
	 */
	public final String getPlayerName(int index) {
		return this.playerNames[index];
	}

	
	/** 
	 * Returns the player score.
	 */
	public final int getPlayerScore(int index) {
		return this.playerScores[index];
	}

	
	/** 
	 * Returns the player value.
	 */
	public final int getPlayerValue(int index) {
		return this.playerValues[index];
	}

	
	/** 
	 * Returns the lowest score in the table.
	 */
	public final int getLowestScore() {
		return this.playerScores[this.playerScores.length - 1];
	}


	/** 
	 * Returns the scores as bytes.
	 */
	public final byte[] toBytes() {
		
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(byteStream);
		
		try {
			for (int i=0; i<5; i++) {
				outputStream.writeUTF(this.playerNames[i]); 
				outputStream.writeInt(this.playerScores[i]); 
				outputStream.writeInt(this.playerValues[i]); 
			}
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
		
		// Return the bytes
		return byteStream.toByteArray();
		
	}
	
	
	/** 
	 * Restores the scores from bytes.
	 */
	public final void fromBytes(byte[] rawBytes) {

		if (rawBytes == null) return; 
		

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		DataInputStream inputStream = new DataInputStream(byteStream);
		
		String[] names = new String[5];
		int[] scores = new int[5];
		int[] values = new int[5];
		try {
			for (int i=0; i<5; i++) {
				names[i] = inputStream.readUTF(); 
				scores[i] = inputStream.readInt(); 
				values[i] = inputStream.readInt(); 
			}
			this.playerNames = names;
			this.playerScores = scores;
			this.playerValues = values;
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
		
	}
	
	
	
	

}
