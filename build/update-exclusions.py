#!/usr/bin/env python3
"""Recomputes build/excluded-sources.txt: compiles all sources (less the duplicates that 003/005 hold), drops
files with errors until what is left compiles, then does the same for the tests.
Usage: python3 build/update-exclusions.py [DIR] [--write]  (DIR default /tmp/fp): DIR/errors.txt holds the
first-round javac errors, DIR/excluded-full.txt the new list, which --write copies to build/excluded-sources.txt."""
import subprocess, os, re, sys, shutil, glob
FP=([a for a in sys.argv[1:] if not a.startswith('--')] or ['/tmp/fp'])[0]
ROOT=os.environ.get('FP_ROOT',os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
if not os.path.exists(FP+'.cp'):
    os.makedirs(os.path.dirname(FP+'.cp') or '.',exist_ok=True)
    subprocess.run(['mvn','-q','-B','-f',ROOT+'/pom.xml','dependency:build-classpath','-Dmdep.outputFile='+FP+'.cp'],check=True)
CP=open(FP+'.cp').read().strip()
files=[]
for part in sorted(glob.glob(ROOT+'/0*/src/main/java')):
    for dp,dn,fn in os.walk(part):
        for f in fn:
            if f.endswith('.java'):
                files.append(os.path.relpath(os.path.join(dp,f),ROOT))
def dup(f):
    for a,b in (('002_drarivik','003_drarivik'),('004_db','005_db')):
        if f.startswith(a+'/') and os.path.exists(ROOT+'/'+b+f[len(a):]): return True
    return False
permanent=set(f for f in files if dup(f))
stubs=[os.path.relpath(p,ROOT) for p in glob.glob(ROOT+'/stubs/**/*.java',recursive=True)]
cur=[f for f in files if f not in permanent]+stubs
gen=FP+'/gen'; shutil.rmtree(FP,ignore_errors=True); os.makedirs(gen)
subprocess.run(['aapt','package','-f','-m','--auto-add-overlay','-J',gen,'-M',ROOT+'/001_com/src/main/AndroidManifest.xml','-S',ROOT+'/001_com/src/main/res',
 '-I','/usr/share/android-framework-res/framework-res.apk','--extra-packages','com.drarivik.ShouJiKong.AndroidDaemon:com.drarivik.ShouJiKongService.selfupgrade'],check=True)
rfiles=glob.glob(gen+'/**/*.java',recursive=True)
excluded=[]
rnd=0
while True:
    rnd+=1
    open(FP+'/files.txt','w').write('\n'.join(ROOT+'/'+f for f in cur)+'\n'+'\n'.join(rfiles)+'\n')
    shutil.rmtree(FP+'/out',ignore_errors=True); os.makedirs(FP+'/out')
    r=subprocess.run(['javac','-J-Xmx6g','-nowarn','-encoding','UTF-8','-source','8','-target','8','-Xmaxerrs','1000000','-proc:none','-implicit:none',
        '-cp',CP,'-d',FP+'/out','@'+FP+'/files.txt'],capture_output=True,text=True)
    out=r.stderr
    if rnd==1: open(FP+'/errors.txt','w').write(out)
    bad=set()
    for m in re.finditer(r'^('+re.escape(ROOT)+r'/\S+?\.java):\d+: error',out,re.M):
        bad.add(os.path.relpath(m.group(1),ROOT))
    nerr=len(re.findall(r': error',out))
    print('round',rnd,'files',len(cur),'errors',nerr,'bad files',len(bad),file=sys.stderr)
    if r.returncode==0: break
    if not bad:
        print(out[-3000:],file=sys.stderr); break
    excluded+=sorted(bad)
    cur=[f for f in cur if f not in bad]
# Tests: compile them against what compiled, drop those that fail.
tests=[]
for part in sorted(glob.glob(ROOT+'/0*/src/test/java')):
    for dp,dn,fn in os.walk(part):
        tests+=[os.path.relpath(os.path.join(dp,f),ROOT) for f in fn if f.endswith('.java')]
while tests and r.returncode==0:
    open(FP+'/tfiles.txt','w').write('\n'.join(ROOT+'/'+f for f in tests)+'\n')
    shutil.rmtree(FP+'/tout',ignore_errors=True); os.makedirs(FP+'/tout')
    t=subprocess.run(['javac','-J-Xmx4g','-nowarn','-encoding','UTF-8','-source','8','-target','8','-Xmaxerrs','1000000','-proc:none','-implicit:none',
        '-cp',FP+'/out:'+CP,'-d',FP+'/tout','@'+FP+'/tfiles.txt'],capture_output=True,text=True)
    tbad=set(os.path.relpath(m.group(1),ROOT) for m in re.finditer(r'^('+re.escape(ROOT)+r'/\S+?\.java):\d+: error',t.stderr,re.M))
    open(FP+'/test-errors.txt','a').write(t.stderr)
    print('tests',len(tests),'failing to compile',len(tbad),file=sys.stderr)
    if t.returncode==0 or not tbad: break
    excluded+=sorted(tbad); tests=[f for f in tests if f not in tbad]
open(FP+'/excluded.txt','w').write('\n'.join(sorted(excluded))+'\n')
open(FP+'/excluded-full.txt','w').write(''.join(l+'\n' for l in sorted(permanent))+'\n'.join(sorted(excluded))+'\n')
open(FP+'/included.txt','w').write('\n'.join(sorted(cur))+'\n')
print('compiling:',len(cur),'excluded:',len(excluded),file=sys.stderr)
if '--write' in sys.argv: shutil.copy(FP+'/excluded-full.txt',ROOT+'/build/excluded-sources.txt')
