/*
 * Prints each received text chunk to standard output between banner lines. The stop flag is set
 * from outside through setStop and reported by shouldStop.
 */
package pl.solrelia.commonTools.tcpClients;

public class ScreenLogDataConsumer implements DataConsumer {
    
	boolean stop = false;

    public void setStop(boolean stop) {
		this.stop = stop;
	}
    
	@Override
    public void consumeData(final String data) {
        System.out.println("**********  Data Received ***********");
        System.out.println(data); // data received from server
        System.out.println("\n********** END of Data ***********");

    }

    @Override
    public boolean shouldStop() {
        return stop;
    }

	@Override
	public void consumeData(char[] data) {
		
	}
}
