/*
 * Stands in for HTK, the Hidden Markov Model Toolkit, which no registry serves: the tools HParse,
 * HCompV, HInit, HRest, HERest, HVite and HResults, written from the command lines that
 * edu.gatech.gart.ml.htk builds. Models are left-to-right with single diagonal Gaussian states,
 * trained by log-domain Viterbi alignment. The launchers in bin/ run it by tool name.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTKStandIn {

	/**
	 * A hidden Markov model. States 0 and n-1 are the non-emitting entry and exit.
	 */
	static class Model {
		String name;
		int n, v;
		double[][] mean, var, trans;
	}

	/**
	 * A parameter file: its name without folder and extension, sample period and frames.
	 */
	static class Data {
		String name;
		int period;
		double[][] x;
	}

	/**
	 * A failure reported to the caller on standard error.
	 */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static final double PSEUDO_COUNT = 0.01;

	static String tool;
	static Map<String, List<String>> opts = new HashMap<>();
	static List<String> args = new ArrayList<>();

	public static void main(String[] argv) {
		tool = argv[0];
		try {
			parse(argv);
			if (opts.containsKey("A"))
				System.out.println(String.join(" ", argv));
			switch (tool) {
			case "HParse": hParse(); break;
			case "HCompV": hCompV(); break;
			case "HInit": hInit(); break;
			case "HRest": hRest(); break;
			case "HERest": hERest(); break;
			case "HVite": hVite(); break;
			case "HResults": hResults(); break;
			default: throw new Fail("unknown tool");
			}
		} catch (Exception e) {
			System.out.flush();
			System.err.println(tool + ": ERROR " + (e instanceof Fail ? e.getMessage() : e.toString()));
			System.exit(1);
		}
	}

	/**
	 * Splits the arguments into options with their values and the other arguments.
	 */
	static void parse(String[] argv) {
		for (int i = 1; i < argv.length; i++) {
			String a = argv[i];
			if (!a.matches("-[A-Za-z]")) {
				args.add(a);
				continue;
			}
			String k = a.substring(1);
			boolean flag = "Atp".contains(k) || (k.equals("m") && tool.equals("HCompV"));
			int count = flag ? 0 : k.equals("n") ? 2 : 1;
			if (i + count >= argv.length)
				throw new Fail("option " + a + " needs a value");
			opts.put(k, Arrays.asList(argv).subList(i + 1, i + 1 + count));
			i += count;
		}
	}

	static String opt(String k, String def) {
		List<String> v = opts.get(k);
		return v == null || v.isEmpty() ? def : v.get(0);
	}

	static String arg(int i) {
		if (i >= args.size())
			throw new Fail("missing argument " + (i + 1));
		return args.get(i);
	}

	static void trace(String line) {
		if (opts.containsKey("T"))
			System.out.println(tool + ": " + line);
	}

	static List<String> lines(String path) throws IOException {
		try {
			return Files.readAllLines(Path.of(path));
		} catch (IOException e) {
			throw new Fail("cannot read " + path);
		}
	}

	static String baseName(String path) {
		String p = path.substring(path.lastIndexOf('/') + 1);
		int dot = p.lastIndexOf('.');
		return dot > 0 ? p.substring(0, dot) : p;
	}

	/**
	 * Reads the 12-byte header and takes sampSize / 4 floats per frame, skipping the parameter
	 * kind, so every file is read as uncompressed 4-byte floats, where HTK uses the parameter kind
	 * to decide the layout, such as compressed data.
	 */
	static Data readExt(String path) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			Data d = new Data();
			d.name = baseName(path);
			int frames = in.readInt();
			d.period = in.readInt();
			d.x = new double[frames][in.readUnsignedShort() / 4];
			in.readUnsignedShort();
			for (double[] f : d.x)
				for (int k = 0; k < f.length; k++)
					f[k] = in.readFloat();
			return d;
		} catch (EOFException e) {
			throw new Fail(path + " holds fewer frames than its header says");
		} catch (IOException e) {
			throw new Fail("cannot read " + path);
		}
	}

	/**
	 * Reads a master label file: for each entry's name, its label lines split into fields.
	 */
	static Map<String, List<String[]>> readMLF(String path) throws IOException {
		Map<String, List<String[]>> labels = new TreeMap<>();
		List<String[]> entry = null;
		for (String line : lines(path)) {
			line = line.trim();
			if (line.startsWith("\"")) {
				entry = new ArrayList<>();
				labels.put(baseName(line.replace("\"", "")), entry);
			} else if (line.equals("."))
				entry = null;
			else if (entry != null && !line.isEmpty())
				entry.add(line.split("\\s+"));
		}
		return labels;
	}

	/**
	 * The data files: those listed in the -S script, then those given from argument index first.
	 */
	static List<String> dataFiles(int first) throws IOException {
		List<String> files = new ArrayList<>();
		if (opts.containsKey("S"))
			for (String line : lines(opt("S", null)))
				if (!line.isBlank())
					files.add(line.trim());
		files.addAll(args.subList(Math.min(first, args.size()), args.size()));
		return files;
	}

	/**
	 * The labelled segments of the data files, by label, as the -I master label file gives them.
	 */
	static Map<String, List<double[][]>> segments() throws IOException {
		Map<String, List<String[]>> labels = readMLF(opt("I", null));
		Map<String, List<double[][]>> segs = new HashMap<>();
		for (String file : dataFiles(1)) {
			Data d = readExt(file);
			for (String[] l : labels.getOrDefault(d.name, List.of())) {
				int from = (int) (Long.parseLong(l[0]) / d.period);
				int to = (int) Math.min(Long.parseLong(l[1]) / d.period, d.x.length);
				if (to > from)
					segs.computeIfAbsent(l[2], w -> new ArrayList<>()).add(Arrays.copyOfRange(d.x, from, to));
			}
		}
		return segs;
	}

	static List<double[][]> segments(String word) throws IOException {
		List<double[][]> segs = segments().getOrDefault(word, List.of());
		if (segs.isEmpty())
			throw new Fail("no data labelled " + word);
		return segs;
	}

	/**
	 * Reads every model of an HMM definition file. A model without a "~h" name takes defName.
	 */
	static Map<String, Model> readModels(String path, String defName) throws IOException {
		// Tokens such as <NumMixes> and <Mixture> are skipped, so each state holds one Gaussian
		// and a later mixture's <Mean> overwrites an earlier one, unlike HTK, which keeps every
		// mixture component.
		List<String> tok = Arrays.asList(String.join(" ", lines(path)).trim().split("\\s+"));
		Map<String, Model> models = new LinkedHashMap<>();
		String name = defName;
		Model m = null;
		int s = 0;
		for (int i = 0; i < tok.size(); i++) {
			switch (tok.get(i)) {
			case "~h": name = tok.get(++i).replace("\"", ""); break;
			case "<BeginHMM>": m = new Model(); m.name = name; break;
			case "<NumStates>": m.n = Integer.parseInt(tok.get(++i)); break;
			case "<VecSize>":
				m.v = Integer.parseInt(tok.get(++i));
				m.mean = new double[m.n][m.v];
				m.var = new double[m.n][m.v];
				m.trans = new double[m.n][m.n];
				break;
			case "<State>": s = Integer.parseInt(tok.get(++i)) - 1; break;
			case "<Mean>": i = numbers(tok, i + 1, m.mean[s]); break;
			case "<Variance>": i = numbers(tok, i + 1, m.var[s]); break;
			case "<TransP>":
				i++;
				for (double[] row : m.trans)
					i = numbers(tok, i, row);
				break;
			case "<EndHMM>": models.put(m.name, m); break;
			}
		}
		if (models.isEmpty())
			throw new Fail("no model in " + path);
		return models;
	}

	/**
	 * Reads the first model of an HMM definition file.
	 */
	static Model readModel(String path) throws IOException {
		return readModels(path, baseName(path)).values().iterator().next();
	}

	/**
	 * Fills values from the tokens after index i; returns the index of the last one read.
	 */
	static int numbers(List<String> tok, int i, double[] values) {
		for (int k = 0; k < values.length; k++)
			values[k] = Double.parseDouble(tok.get(++i));
		return i;
	}

	static String format(Model m) {
		StringBuilder b = new StringBuilder("~h \"" + m.name + "\"\n<BeginHMM>\n");
		b.append("<NumStates> " + m.n + " <VecSize> " + m.v + " <diagC> <nullD><USER>\n");
		for (int s = 1; s < m.n - 1; s++) {
			b.append("<State> " + (s + 1) + " <NumMixes> 1\n\t<Mixture> 1 1.0\n");
			b.append("\t<Mean> " + m.v + "\n" + row(m.mean[s]));
			b.append("\t<Variance> " + m.v + "\n" + row(m.var[s]));
		}
		b.append("<TransP> " + m.n + "\n");
		for (double[] r : m.trans)
			b.append(row(r));
		return b.append("<EndHMM>\n").toString();
	}

	static String row(double[] values) {
		StringBuilder b = new StringBuilder("\t");
		for (double v : values)
			b.append(v).append(' ');
		return b.append('\n').toString();
	}

	static void write(String dir, String name, String text) throws IOException {
		Path path = Path.of(dir).resolve(name);
		Files.writeString(path, text);
		trace("wrote " + path);
	}

	static double logB(Model m, int s, double[] x) {
		if (x.length != m.v)
			throw new Fail("vectors of size " + x.length + " do not fit model " + m.name + " of size " + m.v);
		double l = 0;
		for (int k = 0; k < m.v; k++) {
			double d = x[k] - m.mean[s][k];
			l -= 0.5 * (Math.log(2 * Math.PI * m.var[s][k]) + d * d / m.var[s][k]);
		}
		return l;
	}

	/**
	 * Viterbi alignment of frames x through the model. Returns the emitting state of each frame,
	 * or null when no path takes the frames; score[0] gets the log likelihood of the best path.
	 */
	static int[] align(Model m, double[][] x, double[] score) {
		int n = m.n, len = x.length;
		if (len == 0)
			return null;
		double[][] d = new double[len][n];
		int[][] back = new int[len][n];
		for (double[] r : d)
			Arrays.fill(r, Double.NEGATIVE_INFINITY);
		for (int j = 1; j < n - 1; j++)
			d[0][j] = Math.log(m.trans[0][j]) + logB(m, j, x[0]);
		for (int t = 1; t < len; t++)
			for (int j = 1; j < n - 1; j++) {
				for (int i = 1; i < n - 1; i++) {
					double c = d[t - 1][i] + Math.log(m.trans[i][j]);
					if (c > d[t][j]) {
						d[t][j] = c;
						back[t][j] = i;
					}
				}
				if (d[t][j] > Double.NEGATIVE_INFINITY)
					d[t][j] += logB(m, j, x[t]);
			}
		double best = Double.NEGATIVE_INFINITY;
		int[] path = new int[len];
		for (int i = 1; i < n - 1; i++) {
			double c = d[len - 1][i] + Math.log(m.trans[i][n - 1]);
			if (c > best) {
				best = c;
				path[len - 1] = i;
			}
		}
		if (best == Double.NEGATIVE_INFINITY)
			return null;
		for (int t = len - 1; t > 0; t--)
			path[t - 1] = back[t][path[t]];
		score[0] = best;
		return path;
	}

	/**
	 * Re-estimates means, variances (floored) and the transition rows from the frames aligned to
	 * each state. Segments without a path are left out; a state without frames keeps its values.
	 */
	static void update(Model m, List<double[][]> segs, List<int[]> paths, double floor) {
		int n = m.n;
		double[] count = new double[n];
		double[][] sum = new double[n][m.v], squares = new double[n][m.v], moves = new double[n][n];
		for (int q = 0; q < segs.size(); q++) {
			int[] p = paths.get(q);
			if (p == null)
				continue;
			moves[0][p[0]]++;
			for (int t = 0; t < p.length; t++) {
				double[] x = segs.get(q)[t];
				count[p[t]]++;
				for (int k = 0; k < m.v; k++) {
					sum[p[t]][k] += x[k];
					squares[p[t]][k] += x[k] * x[k];
				}
				moves[p[t]][t + 1 < p.length ? p[t + 1] : n - 1]++;
			}
		}
		for (int s = 1; s < n - 1; s++)
			for (int k = 0; k < m.v && count[s] > 0; k++) {
				m.mean[s][k] = sum[s][k] / count[s];
				m.var[s][k] = Math.max(squares[s][k] / count[s] - m.mean[s][k] * m.mean[s][k], floor);
			}
		// Transitions the model allows keep a small count, so that none of them closes.
		for (int i = 0; i < n - 1; i++) {
			double total = 0;
			for (int j = 0; j < n; j++)
				if (m.trans[i][j] > 0)
					total += moves[i][j] + PSEUDO_COUNT;
			for (int j = 0; j < n && total > 0; j++)
				if (m.trans[i][j] > 0)
					m.trans[i][j] = (moves[i][j] + PSEUDO_COUNT) / total;
		}
	}

	/**
	 * Aligns and re-estimates until the alignment settles, at most rounds times.
	 */
	static void train(Model m, List<double[][]> segs, int rounds, double floor) {
		List<int[]> last = null;
		for (int r = 1; r <= rounds; r++) {
			List<int[]> paths = new ArrayList<>();
			for (double[][] seg : segs)
				paths.add(align(m, seg, new double[1]));
			if (last != null && Arrays.deepEquals(paths.toArray(), last.toArray())) {
				trace(m.name + " settled after " + (r - 1) + " rounds");
				return;
			}
			update(m, segs, paths, floor);
			last = paths;
		}
		trace(m.name + " re-estimated " + rounds + " rounds");
	}

	static double floor() {
		return Double.parseDouble(opt("v", "0.001"));
	}

	/**
	 * Writes the distinct words of the grammar, one per line, where HParse writes the word network
	 * as a lattice.
	 */
	static void hParse() throws IOException {
		String text = String.join("\n", lines(arg(0)));
		Matcher def = Pattern.compile("\\$(\\w+)\\s*=([^;]*);").matcher(text);
		Map<String, String> vars = new HashMap<>();
		while (def.find())
			vars.put(def.group(1), def.group(2));
		String main = def.replaceAll("");
		for (int i = 0; i <= vars.size() && main.contains("$"); i++)
			for (Map.Entry<String, String> v : vars.entrySet())
				main = main.replace("$" + v.getKey(), "(" + v.getValue() + ")");
		LinkedHashSet<String> words = new LinkedHashSet<>();
		for (String w : main.split("[\\s|()\\[\\]{}<>]+"))
			if (!w.isEmpty())
				words.add(w);
		if (words.isEmpty() || main.contains("$"))
			throw new Fail("no words or an undefined variable in " + arg(0));
		write(".", arg(1), String.join("\n", words) + "\n");
	}

	static void hCompV() throws IOException {
		Model m = readModel(arg(0));
		List<double[][]> segs = segments(opt("l", null));
		double[] sum = new double[m.v], squares = new double[m.v];
		int count = 0;
		for (double[][] seg : segs)
			for (double[] x : seg) {
				if (x.length != m.v)
					throw new Fail("vectors of size " + x.length + " do not fit the prototype of size " + m.v);
				count++;
				for (int k = 0; k < m.v; k++) {
					sum[k] += x[k];
					squares[k] += x[k] * x[k];
				}
			}
		trace(count + " frames of " + opt("l", null));
		for (int s = 1; s < m.n - 1; s++)
			for (int k = 0; k < m.v; k++) {
				double mean = sum[k] / count;
				if (opts.containsKey("m"))
					m.mean[s][k] = mean;
				m.var[s][k] = Math.max(squares[k] / count - mean * mean, floor());
			}
		m.name = opt("o", m.name);
		write(opt("M", "."), m.name, format(m));
	}

	static void hInit() throws IOException {
		Model m = readModel(arg(0));
		m.name = opt("o", m.name);
		List<double[][]> segs = segments(opt("l", m.name));
		List<int[]> even = new ArrayList<>();
		for (double[][] seg : segs) {
			int[] p = new int[seg.length];
			for (int t = 0; t < p.length; t++)
				p[t] = 1 + t * (m.n - 2) / p.length;
			even.add(p);
		}
		update(m, segs, even, floor());
		train(m, segs, Integer.parseInt(opt("i", "20")), floor());
		write(opt("M", "."), m.name, format(m));
	}

	/**
	 * Re-estimates by Viterbi alignment, where HTK's HRest uses Baum-Welch re-estimation.
	 */
	static void hRest() throws IOException {
		Model m = readModel(arg(0));
		List<double[][]> segs = segments(opt("l", m.name));
		if (segs.size() < Integer.parseInt(opt("m", "3")))
			throw new Fail("only " + segs.size() + " segments of " + m.name + ", fewer than -m " + opt("m", "3"));
		train(m, segs, Integer.parseInt(opt("i", "20")), floor());
		write(opt("M", "."), m.name, format(m));
	}

	/**
	 * Trains each model one Viterbi round on its own labelled segments, where HTK's HERest
	 * re-estimates all models together over whole utterances by embedded Baum-Welch.
	 */
	static void hERest() throws IOException {
		Map<String, Model> models = new LinkedHashMap<>();
		for (String name : lines(arg(0)))
			if (!name.isBlank()) {
				String file = opts.containsKey("H") ? opt("H", null) : opt("d", ".") + "/" + name.trim();
				Model m = readModels(file, name.trim()).get(name.trim());
				if (m == null)
					throw new Fail("no model " + name.trim() + " in " + file);
				models.put(m.name, m);
			}
		Map<String, List<double[][]>> segs = segments();
		StringBuilder out = new StringBuilder();
		for (Model m : models.values()) {
			train(m, segs.getOrDefault(m.name, List.of()), 1, floor());
			out.append(format(m));
		}
		write(opt("M", "."), "newMacros", out.toString());
	}

	/**
	 * Scores each word model alone over the whole file and keeps the best, so the -w file is read
	 * only as a list of words and each file gets one word, where HVite decodes through the network
	 * and can give a sequence of words.
	 */
	static void hVite() throws IOException {
		Map<String, Model> models = readModels(opt("H", null), null);
		Map<String, String> dict = new HashMap<>();
		for (String line : lines(arg(0))) {
			String[] f = line.trim().split("\\s+");
			if (!f[0].isEmpty())
				dict.put(f[0], f.length > 1 ? f[1] : f[0]);
		}
		List<String> words = new ArrayList<>();
		for (String w : lines(opt("w", null)))
			if (!w.isBlank())
				words.add(w.trim());
		StringBuilder mlf = new StringBuilder("#!MLF!#\n");
		for (String file : dataFiles(2)) {
			Data d = readExt(file);
			System.out.println("File: " + file);
			String bestWord = null;
			double best = Double.NEGATIVE_INFINITY;
			for (String w : words) {
				Model m = models.get(dict.getOrDefault(w, w));
				if (m == null)
					throw new Fail("no model for " + w);
				double[] score = new double[1];
				if (align(m, d.x, score) != null && score[0] > best) {
					best = score[0];
					bestWord = w;
				}
			}
			if (bestWord == null) {
				System.out.println("No tokens survived to final node of network");
				continue;
			}
			System.out.printf("%s  ==  [%d frames] %.4f%n", bestWord, d.x.length, best / d.x.length);
			mlf.append("\"*/" + d.name + ".rec\"\n0 " + (long) d.x.length * d.period + " " + bestWord + "\n.\n");
		}
		if (opts.containsKey("i"))
			write(".", opt("i", null), mlf.toString());
	}

	/**
	 * Compares only the first label of each file, so it counts hits and substitutions but never
	 * deletions or insertions, where HResults aligns whole label sequences.
	 */
	static void hResults() throws IOException {
		Map<String, List<String[]>> ref = readMLF(opt("I", null));
		Map<String, List<String[]>> rec = readMLF(arg(1));
		List<String> words = new ArrayList<>();
		for (String w : lines(arg(0)))
			if (!w.isBlank())
				words.add(w.trim());
		int hits = 0, total = 0;
		int[][] confusion = new int[words.size()][words.size()];
		for (Map.Entry<String, List<String[]>> e : rec.entrySet()) {
			List<String[]> r = ref.get(e.getKey());
			if (r == null || r.isEmpty() || e.getValue().isEmpty())
				throw new Fail("no labels of " + e.getKey());
			String want = r.get(0)[2], got = e.getValue().get(0)[2];
			total++;
			if (want.equals(got))
				hits++;
			if (words.contains(want) && words.contains(got))
				confusion[words.indexOf(want)][words.indexOf(got)]++;
		}
		System.out.println("====================== HTK Results Analysis =======================");
		System.out.println("  Ref : " + opt("I", null));
		System.out.println("  Rec : " + arg(1));
		System.out.println("------------------------ Overall Results --------------------------");
		System.out.printf("WORD: %%Corr=%.2f [H=%d, S=%d, N=%d]%n", total == 0 ? 0.0 : 100.0 * hits / total, hits,
				total - hits, total);
		if (opts.containsKey("p")) {
			System.out.println("------------------------ Confusion Matrix -------------------------");
			StringBuilder head = new StringBuilder(String.format("%-10s", ""));
			for (String w : words)
				head.append(String.format("%8s", w));
			System.out.println(head);
			for (int i = 0; i < words.size(); i++) {
				StringBuilder line = new StringBuilder(String.format("%-10s", words.get(i)));
				for (int c : confusion[i])
					line.append(String.format("%8d", c));
				System.out.println(line);
			}
		}
		System.out.println("===================================================================");
	}
}
