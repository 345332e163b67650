/*
 * Pausable millisecond stopwatch: while running it keeps a start time, while stopped it keeps the
 * frozen elapsed time, and each overload either takes the current time from the caller or reads
 * the system clock.
 */
package pl.solrelia.commonTools;

public class Stoper {
	
	long start_time = 0;
	long frize_time = 0;
	boolean is_running = false;


	@Deprecated
	public Stoper()
	{
		start_time = System.currentTimeMillis();
		frize_time = 0;
	}

	public Stoper(long start_time_ms)
	{
		start_time = start_time_ms;
		frize_time = 0;
	}

	/**
	 * Clears the frozen time without touching the running flag.
	 */
	public void Reset(long start_time_ms)
	{
		frize_time = 0;
		start_time = start_time_ms;
	}

	@Deprecated
	public void Reset()
	{
		frize_time = 0;
		start_time = System.currentTimeMillis();
	}

	public void Restart(long start_time_ms)
	{
		start_time = start_time_ms;
		frize_time = 0;
		is_running = true;
	}

	@Deprecated
	public void Restart()
	{
		start_time = System.currentTimeMillis();
		frize_time = 0;
		is_running = true;
	}

	public void Start(long ms_time)
	{
		if( is_running ) return;
		// Back-dates the start by the frozen time so counting resumes: stopped at 3000 ms and
		// started at time 10000 gives start 7000, so the total at 12000 is 5000.
		start_time = ms_time - frize_time;
		is_running = true;
	}

	@Deprecated
	public void Start()
	{
		if( is_running ) return;
		start_time = System.currentTimeMillis() - frize_time;
		is_running = true;
	}

	public void Stop(long ms_time)
	{
		if( !is_running ) return;
		frize_time = ms_time - start_time;
		is_running = false;
	}

	@Deprecated
	public void Stop()
	{
		if( !is_running ) return;
		frize_time = System.currentTimeMillis() - start_time;
		is_running = false;
	}

	public boolean IsRunning()
	{
		return is_running;
	}

	public long getTotal_ms(long ms_time)
	{
		if( is_running )
		{
			return ms_time - start_time;
		}
		else
		{
			return frize_time;
		}
	}

	@Deprecated
	public long getTotal_ms()
	{
		if( is_running )
		{
			return System.currentTimeMillis() - start_time;
		}
		else
		{
			return frize_time;
		}
	}
}
